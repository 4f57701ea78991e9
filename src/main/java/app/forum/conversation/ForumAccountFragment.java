/*
 * Shows two cards for one forum module: an account card whose rows depend on the sign-in state,
 * and a forum links card with optional people and statistics rows. On activity creation it reads
 * the module id, hides both cards and starts LoadAccountTask, which loads the forum config and,
 * when no user is loaded, signs in with stored credentials and loads the user, then builds fresh
 * cards and fades out the progress bar. Clicking a row dispatches on the row's action string to a
 * forum activity, and sign-out clears the stored user and credentials before running LogoutTask
 * and asking MainActivity to reload the module. The options menu adds refresh, which restarts the
 * load only when no load is running, and a search action that passes the submitted query to the
 * search activity. The context field set in onCreate is used throughout, so onCreate must run
 * before the other callbacks.
 */
package app.forum.conversation;

import android.app.SearchManager;
import android.app.SearchableInfo;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;

import com.appyet.activity.MainActivity;
import com.appyet.activity.forum.ForumConversationActivity;
import com.appyet.activity.forum.ForumMessageActivity;
import com.appyet.activity.forum.ForumPeopleActivity;
import com.appyet.activity.forum.ForumProfileActivity;
import com.appyet.activity.forum.ForumSearchActivity;
import com.appyet.activity.forum.ForumSettingsActivity;
import com.appyet.activity.forum.ForumSignInActivity;
import com.appyet.activity.forum.ForumSignUpActivity;
import com.appyet.activity.forum.ForumStatisticsActivity;
import com.appyet.context.ApplicationContext;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.view.DraweeView;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.world.social.media.R;

import app.core.model.forum.ForumModule;
import app.core.util.ColorUtils;
import app.core.util.ErrorLogger;
import app.core.common.BackgroundTask;
import app.core.common.MenuIconTinter;

import it.gmariotti.cardslib.library.internal.Card;
import it.gmariotti.cardslib.library.internal.CardHeader;
import it.gmariotti.cardslib.library.prototypes.CardWithList;
import it.gmariotti.cardslib.library.prototypes.LinearListView;
import it.gmariotti.cardslib.library.view.CardViewNative;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements the SearchView listeners so that setupSearchView can register this fragment as both
 * the query listener and the close listener.
 */
public class ForumAccountFragment extends Fragment implements SearchView.OnQueryTextListener, SearchView.OnCloseListener {

    /**
     * Application context cast in onCreate. It supplies forumManager, preferences and themeManager
     * to the fragment and all its inner classes.
     */
    public ApplicationContext context;
    /**
     * Read from the "ARG_MODULE_ID" argument and passed on under the same key in every intent this
     * fragment starts.
     */
    public long moduleId;
    /**
     * Module looked up by moduleId. LoadAccountTask fills its config and user, and its sign-in and
     * feature flags decide which rows and menu items appear.
     */
    public ForumModule forumModule;
    /**
     * Card views looked up in the activity's layout. Both stay GONE until the first load finishes.
     */
    public CardViewNative accountCard;
    public CardViewNative forumCard;
    /**
     * Stays null until the options menu is created, so onQueryTextSubmit checks for null before
     * collapsing it.
     */
    public MenuItem searchMenuItem = null;
    /**
     * Assigned only in the menu branch that shows search. setupSearchView uses it right after that
     * assignment.
     */
    public SearchView searchView;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // By this point the activity's views exist, so the findViewById calls below can find the
        // cards, and onCreate has already set context.
        super.onActivityCreated(savedInstanceState);

        // The fragment must be created with an arguments bundle. Without the key, Bundle.getLong
        // returns 0.
        moduleId = getArguments().getLong("ARG_MODULE_ID");
        forumModule = context.forumManager.getForumModule(moduleId);

        accountCard = (CardViewNative) getActivity().findViewById(R.id.card_account);
        // Both cards stay hidden so nothing stale is shown before LoadAccountTask's onPostExecute
        // makes them visible.
        accountCard.setVisibility(View.GONE);
        forumCard = (CardViewNative) getActivity().findViewById(R.id.card_forum);
        forumCard.setVisibility(View.GONE);
        // Keeping the task in a field lets the refresh action check whether a load is still
        // running.
        loadTask=new LoadAccountTask();
        loadTask.execute();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode,
                                 Intent resultIntent) {
        super.onActivityResult(requestCode, resultCode, resultIntent);
        // Only request code 111 triggers a reload. Unlike the refresh action, this path replaces
        // loadTask without checking its status.
        if (requestCode==111) {
            loadTask=new LoadAccountTask();
            loadTask.execute();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this call, onCreateOptionsMenu and onOptionsItemSelected are never called for
        // this fragment.
        setHasOptionsMenu(true);

        // Must be set here, before onCreateView and onActivityCreated, because both read context.
        context = (ApplicationContext) getActivity().getApplicationContext();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        // The menu is inflated first, so if anything below throws, the inflated items remain and
        // the exception is only logged.
        inflater.inflate(R.menu.forum_browse_option_menu, menu);
        try{

            final MenuItem refreshItem = menu.findItem(R.id.menu_refresh);

            searchMenuItem = menu.findItem(R.id.menu_search);
            // Search is hidden when guests may not search and no one is signed in. This check
            // comes first, so it applies even inside MainActivity.
            if (!forumModule.isGuestSearchEnabled() && !forumModule.isSignedIn()) {
                searchMenuItem.setVisible(false);
            } else if (!(getActivity() instanceof MainActivity)) {
                searchMenuItem.setVisible(false);
            } else {
                searchMenuItem.setVisible(true);
                // The menu item's action view must be an androidx SearchView, or this cast throws
                // and the exception is logged.
                searchView = (SearchView) searchMenuItem.getActionView();

                // Setup search
                setupSearchView();

                // When ColorUtils returns white as the contrast for the action bar background,
                // both icons are tinted white; otherwise they are tinted grey600. Icons are set
                // and tinted only in this branch, so when search is hidden the refresh item keeps
                // its inflated icon.
                if (ColorUtils.getContrastColor(context.themeManager.getTheme().ActionBarBgColor) == Color.WHITE) {
                    refreshItem.setIcon(R.drawable.refresh);
                    MenuIconTinter.tint(context, refreshItem, com.just.agentweb.R.color.white);
                    searchMenuItem.setIcon(R.drawable.magnify);
                    MenuIconTinter.tint(context, searchMenuItem, com.just.agentweb.R.color.white);
                } else {
                    refreshItem.setIcon(R.drawable.refresh);
                    MenuIconTinter.tint(context, refreshItem, R.color.grey600);
                    searchMenuItem.setIcon(R.drawable.magnify);
                    MenuIconTinter.tint(context, searchMenuItem, R.color.grey600);
                }
            }

        }catch (Exception ex){
            ErrorLogger.log(ex);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The layout is chosen by theme. With a null parent the view is not attached here; the
        // fragment manager attaches the returned view.
        if (context.themeManager.isDarkTheme()) {
            return inflater.inflate(R.layout.forum_account_dark, null);
        }
        return inflater.inflate(R.layout.forum_account_light, null);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_refresh) {
            // A new load starts only when none has run yet or the last one has finished, so taps
            // on refresh during a load are ignored.
            if (loadTask==null || loadTask.getStatus()== BackgroundTask.Status.FINISHED) {
                loadTask=new LoadAccountTask();
                loadTask.execute();
            }
        }

        // The item is always passed to super, whatever the branch above did, and super's result is
        // returned.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Called on every resume, so the menu items are shown whenever the fragment comes back to
        // the front.
        setMenuVisibility(true);
    }

    /**
     * The most recent load task. It is null until onActivityCreated, which the refresh check
     * allows for.
     */
    public LoadAccountTask loadTask;
    /**
     * Runs one load in three steps: show the progress bar, load config and user, then rebuild both
     * cards and fade out the progress bar.
     */
    public class LoadAccountTask extends BackgroundTask<Void, Void, Boolean> {

        @Override
        public void onPreExecute() {
            // Makes the progress bar visible. fadeOutProgress hides it again once the cards are
            // built.
            showProgress();
        }

        @Override
        public Boolean doInBackground(final Void... params) {
            // Forum info is fetched only once per session, while it is still null. The user is
            // loaded only while forumModule.user is null. Sign-in uses the stored credentials and is
            // skipped when the manager already reports a signed-in state. Any exception is logged
            // and the method returns false.
            try {
                if (forumModule.config == null) {
                    context.forumManager.loadConfig(moduleId);
                }

                // Sign in
                if (forumModule.user == null) {
                    if (!context.forumManager.isSignedIn()) {
                        final String userName = context.preferences.getForumUserName(forumModule);
                        final String password = context.preferences.getForumPassword(forumModule);
                        context.forumManager.signIn(userName, password);
                    }
                    context.forumManager.loadUser(moduleId);
                }
            } catch (Exception ex) {
                ErrorLogger.log(ex);
                return false;
            }
            return true;
        }

        @Override
        public void onPostExecute(final Boolean result) {

            // Task has detached
            if (!isAdded()) return;

            // A fresh card object is built on every load, so its rows and header reflect the
            // current sign-in state. The first load calls setCard; later loads hand the new card
            // to replaceCard() instead.
            AccountCard newAccountCard = new AccountCard(context);
            // In cardslib, init() is the call that builds the header and child rows through
            // initCardHeader and initChildren, so it must run before the card is set or replaced.
            newAccountCard.init();
            if (accountCard.getCard()==null) {
                accountCard.setCard(newAccountCard);
            } else {
                accountCard.replaceCard(newAccountCard);
            }
            // Setting it to VISIBLE is harmless on later loads, when the card is already shown.
            accountCard.setVisibility(View.VISIBLE);


            ForumLinksCard newForumCard = new ForumLinksCard(context);
            newForumCard.init();
            if (forumCard.getCard()==null) {
                forumCard.setCard(newForumCard);
            } else {
                forumCard.replaceCard(newForumCard);
            }
            forumCard.setVisibility(View.VISIBLE);
            // The progress bar fades only after both cards are in place.
            fadeOutProgress();
        }

        @Override
        public void onProgressUpdate(final Void... values) {
        }
    }

    /**
     * Card with one row per account action. For example, signed out with sign-up enabled gives
     * Sign in, Sign up; signed in with messages and conversations enabled gives Messages,
     * Conversations, Profile, Sign out.
     */
    public class AccountCard extends CardWithList {
        /**
         * Rebuilt from scratch on every initChildren call.
         */
        public List<ListObject> rows;

        public AccountCard(final Context context) {
            super(context);
        }

        /**
         * Left empty because all content comes from the header and the child rows.
         */
        @Override
        public void initCard() {

        }

        @Override
        public int getChildLayoutId() {
            // Both theme layouts must contain the row_label, row_value and icon ids that
            // setupChildView looks up.
            if (context.themeManager.isDarkTheme()) {
                return R.layout.forum_account_cardwithlist_item_dark;
            }
            return R.layout.forum_account_cardwithlist_item_light;
        }

        @Override
        public CardHeader initCardHeader() {

            // getContext() here is the card's own context, not the fragment's.
            final AccountHeader header = new AccountHeader(getContext());

            // When signed out or when the user name is empty, the generic "account" title is used
            // and avatarUrl stays null, so the header shows the theme's default avatar.
            if (!forumModule.isSignedIn() || TextUtils.isEmpty(forumModule.user.userName)) {
                header.setTitle(getString(R.string.account));
            } else {
                header.setTitle(forumModule.user.userName);
                header.avatarUrl = forumModule.user.avatarUrl;
            }

            return header;

        }

        @Override
        public List<ListObject> initChildren() {
            // A fresh list on each call keeps rows from an earlier sign-in state out of the card.
            rows = new ArrayList<>();

            // The order of the adds below is the order of the rows on screen.
            if (!forumModule.isSignedIn()) {
                final AccountRow signInRow = new AccountRow(AccountCard.this);
                signInRow.label = getString(R.string.sign_in);
                signInRow.action = "SIGNIN";
                signInRow.iconRes = R.drawable.account_outline;
                rows.add(signInRow);
            }

            // Sign-up needs both a signed-out state and the module's sign-up flag.
            if (!forumModule.isSignedIn() && forumModule.isSignUpEnabled()) {
                final AccountRow signUpRow = new AccountRow(AccountCard.this);
                signUpRow.label = getString(R.string.sign_up);
                signUpRow.action = "SIGNUP";
                signUpRow.iconRes = R.drawable.account_outline;
                rows.add(signUpRow);
            }

            // Messages and conversations share the same icon, and each depends on its own feature
            // flag. Profile and sign-out below appear whenever the user is signed in.
            if (forumModule.isSignedIn() && forumModule.isMessageEnabled()) {
                final AccountRow messagesRow = new AccountRow(AccountCard.this);
                messagesRow.label = getString(R.string.messages);
                messagesRow.action = "MESSAGE";
                messagesRow.iconRes = R.drawable.message_text_outline;
                rows.add(messagesRow);
            }

            if (forumModule.isSignedIn() && forumModule.isConversationEnabled()) {
                final AccountRow conversationRow = new AccountRow(AccountCard.this);
                conversationRow.label = getString(R.string.conversations);
                conversationRow.action = "CONVERSATION";
                conversationRow.iconRes = R.drawable.message_text_outline;
                rows.add(conversationRow);
            }

            if (forumModule.isSignedIn()) {
                final AccountRow profileRow = new AccountRow(AccountCard.this);
                profileRow.label = getString(R.string.profile);
                profileRow.action = "PROFILE";
                profileRow.iconRes = R.drawable.account_outline;
                rows.add(profileRow);
            }

            if (forumModule.isSignedIn()) {
                final AccountRow signOutRow = new AccountRow(AccountCard.this);
                signOutRow.label = getString(R.string.sign_out);
                signOutRow.action = "SIGNOUT";
                signOutRow.iconRes = R.drawable.logout_variant;
                rows.add(signOutRow);
            }

            return rows;
        }

        @Override
        public View setupChildView(int position, ListObject object, View convertView, ViewGroup parent) {

            // Views are looked up in convertView, which is inflated from the layout that
            // getChildLayoutId returns. The icon id comes from a library's R class, so the row
            // layouts must declare that id.
            TextView rowLabel = (TextView) convertView.findViewById(R.id.row_label);
            TextView rowValue = (TextView) convertView.findViewById(R.id.row_value);
            ImageView rowIcon = (ImageView) convertView.findViewById(com.just.agentweb.R.id.icon);

            // The cast holds because initChildren adds only AccountRow objects.
            AccountRow row = (AccountRow) object;
            rowLabel.setText(row.label);
            rowValue.setText(row.value);

            rowIcon.setImageResource(row.iconRes);
            // The icon is tinted with the value text's current color, so it follows the theme of
            // the inflated row layout. The rows built in initChildren() leave value null, so the value column
            // shows no text.
            rowIcon.setColorFilter(rowValue.getCurrentTextColor());

            return convertView;
        }

        /**
         * Row data plus click handling. The action string chosen in initChildren decides what a
         * click opens.
         */
        public class AccountRow extends DefaultListObject {
            public String value;
            public String label;
            public String action;
            public int iconRes;

            public AccountRow(Card card) {
                super(card);
                // Called from the constructor, so every row handles clicks as soon as it exists.
                setClickListener();
            }

            public final void setClickListener() {
                setOnItemClickListener(new OnItemClickListener() {
                    @Override
                    public void onItemClick(LinearListView parent, View view, int position, ListObject d) {
                        // action is compared with equals, so it must be non-null. Every row built
                        // in initChildren sets it.
                        AccountRow row = (AccountRow) d;
                        if (row.action.equals("MESSAGE")) {
                            Intent intent = new Intent(context, ForumMessageActivity.class);
                            intent.putExtra("ARG_MODULE_ID", moduleId);
                            context.startActivity(intent);
                        } else if (row.action.equals("CONVERSATION")) {
                            Intent intent = new Intent(context, ForumConversationActivity.class);
                            intent.putExtra("ARG_MODULE_ID", moduleId);
                            context.startActivity(intent);
                        } else if (row.action.equals("SETTINGS")) {
                            Intent intent = new Intent(context, ForumSettingsActivity.class);
                            intent.putExtra("ARG_MODULE_ID", moduleId);
                            context.startActivity(intent);
                        } else if (row.action.equals("PEOPLE")) {
                            Intent intent = new Intent(context, ForumPeopleActivity.class);
                            intent.putExtra("ARG_MODULE_ID", moduleId);
                            context.startActivity(intent);
                        } else if (row.action.equals("PROFILE")) {
                            // The signed-in state is checked again at click time. The profile
                            // screen receives the user name and id from forumModule.user.
                            if (forumModule.isSignedIn()) {
                                Intent intent = new Intent(context, ForumProfileActivity.class);
                                intent.putExtra("ARG_MODULE_ID", moduleId);
                                intent.putExtra("ARG_USER_NAME", forumModule.user.userName);
                                intent.putExtra("ARG_USER_ID", forumModule.user.userId);
                                context.startActivity(intent);
                            }
                        } else if (row.action.equals("SIGNIN")) {
                            Intent intent = new Intent(context, ForumSignInActivity.class);
                            intent.putExtra("ARG_MODULE_ID", moduleId);
                            // Launched from the host activity with request code 3, so the result
                            // goes to that activity. Sign-up below uses request code 7.
                            getActivity().startActivityForResult(intent, 3);
                        } else if (row.action.equals("SIGNUP")) {
                            Intent intent = new Intent(context, ForumSignUpActivity.class);
                            intent.putExtra("ARG_MODULE_ID", moduleId);
                            getActivity().startActivityForResult(intent, 7);
                        } else if (row.action.equals("SIGNOUT")) {

                            // Sign-out needs confirmation. The negative button has no listener, so
                            // choosing no only dismisses the dialog.
                            new MaterialAlertDialogBuilder(getActivity())
                                    .setIcon(android.R.drawable.ic_dialog_alert).setMessage(getString(R.string.sign_out_prompt))
                                    .setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            // LoadAccountTask signs in again with the stored
                                            // credentials whenever forumModule.user is null, so the
                                            // user and both stored values are cleared together
                                            // before logging out.
                                            forumModule.user = null;
                                            context.preferences.setForumUserName(forumModule, null);
                                            context.preferences.setForumPassword(forumModule, null);
                                            // LogoutTask signs out through the manager and resets
                                            // the session. It is started before the reload, which
                                            // casts the host to MainActivity.
                                            new LogoutTask().execute();
                                            ((MainActivity) getActivity()).reloadModule(true, false, moduleId);
                                        }
                                    }).setNegativeButton(getString(R.string.no), null)
                                    .show();
                        }
                    }


                });
            }
        }

        /**
         * Header that shows the signed-in user's avatar and name. avatarUrl is set only by
         * AccountCard.initCardHeader.
         */
        public class AccountHeader extends CardHeader {

            public String avatarUrl;

            public AccountHeader(Context context) {

                // Uses the same header layout as ForumLinksHeader.
                super(context, R.layout.forum_account_cardwithlist_header_main);

            }

            @Override
            public void setupInnerViewElements(ViewGroup parent, View view) {
                // Both lookups below are guarded against null, so a layout missing the icon or the
                // title still gets the other.
                if (view != null) {

                    // Icon, with the default avatar when there is no avatar URL
                    DraweeView headerIcon = (SimpleDraweeView) view.findViewById(R.id.card_header_ico);
                    if (headerIcon != null) {
                        try {
                            if (TextUtils.isEmpty(avatarUrl)) {
                                // The default avatar drawable is picked to match the theme.
                                if (context.themeManager.isDarkTheme()) {
                                    headerIcon.setController(
                                            Fresco.newDraweeControllerBuilder()
                                                    .setImageRequest(ImageRequestBuilder.newBuilderWithResourceId(R.drawable.default_avatar_dark)
                                                            .build())
                                                    .setAutoPlayAnimations(false)
                                                    .setOldController(headerIcon.getController())
                                                    .build());
                                } else {
                                    headerIcon.setController(
                                            Fresco.newDraweeControllerBuilder()
                                                    .setImageRequest(ImageRequestBuilder.newBuilderWithResourceId(R.drawable.default_avatar_light)
                                                            .build())
                                                    .setAutoPlayAnimations(false)
                                                    .setOldController(headerIcon.getController())
                                                    .build());
                                }
                            } else {
                                // The URL is loaded through Fresco. setOldController lets Fresco
                                // reuse the view's current controller, and animated avatars do not
                                // start playing on their own.
                                headerIcon.setController(
                                        Fresco.newDraweeControllerBuilder()
                                                .setImageRequest(ImageRequestBuilder.newBuilderWithSource(Uri.parse(avatarUrl))
                                                        .build())
                                                .setAutoPlayAnimations(false)
                                                .setOldController(headerIcon.getController())
                                                .build());
                            }
                        } catch (Exception ex) {
                            // An image failure is only logged; the title below is still set.
                            ErrorLogger.log(ex);
                        }
                    }

                    TextView headerTitle = (TextView) view.findViewById(R.id.card_header_title);
                    if (headerTitle != null) {
                        // mTitle holds the value that initCardHeader passed to setTitle.
                        headerTitle.setText(mTitle);
                        // The title color follows the theme, so it does not depend on the layout's
                        // default color.
                        if (context.themeManager.isDarkTheme()) {
                            headerTitle.setTextColor(context.getResources().getColor(R.color.theme_dark_title));
                        } else {
                            headerTitle.setTextColor(context.getResources().getColor(R.color.theme_light_title));
                        }
                    }
                }
            }
        }

    }


    /**
     * Card of forum-wide links that does not depend on sign-in. If both the people and statistics
     * flags are off, it shows only its "forum" title with no rows.
     */
    public class ForumLinksCard extends CardWithList {
        public List<ListObject> rows;

        public ForumLinksCard(final Context context) {
            super(context);
        }

        @Override
        public void initCard() {

        }

        @Override
        public int getChildLayoutId() {
            if (context.themeManager.isDarkTheme()) {
                return R.layout.forum_account_cardwithlist_item_dark;
            }
            return R.layout.forum_account_cardwithlist_item_light;
        }

        @Override
        public CardHeader initCardHeader() {

            final ForumLinksHeader header = new ForumLinksHeader(getContext());
            // The title is fixed, and avatarUrl is not set on this header.
            header.setTitle(getString(R.string.forum));
            return header;

        }

        @Override
        public List<ListObject> initChildren() {
            rows = new ArrayList<>();

            // Each row depends only on its own feature flag. People comes before statistics.
            if (forumModule.isPeopleEnabled()) {
                final ForumLinkRow people = new ForumLinkRow(ForumLinksCard.this);
                people.label = getString(R.string.people);
                people.action = "PEOPLE";
                people.iconRes = R.drawable.account_outline;
                rows.add(people);
            }

            if (forumModule.isStatisticsEnabled()) {
                final ForumLinkRow statistics = new ForumLinkRow(ForumLinksCard.this);
                statistics.label = getString(R.string.statistics);
                statistics.action = "STATISTICS";
                statistics.iconRes = R.drawable.label_variant_outline;
                rows.add(statistics);
            }

            return rows;
        }

        @Override
        public View setupChildView(int position, ListObject object, View convertView, ViewGroup parent) {

            // Same row binding as AccountCard: the icon is tinted with the value text's color, and
            // value is never set, so that column stays empty.
            TextView rowLabel = (TextView) convertView.findViewById(R.id.row_label);
            TextView rowValue = (TextView) convertView.findViewById(R.id.row_value);
            ImageView rowIcon = (ImageView) convertView.findViewById(com.just.agentweb.R.id.icon);

            ForumLinkRow row = (ForumLinkRow) object;
            rowLabel.setText(row.label);
            rowValue.setText(row.value);

            rowIcon.setImageResource(row.iconRes);
            rowIcon.setColorFilter(rowValue.getCurrentTextColor());

            return convertView;
        }

        /**
         * Row data plus click handling for the links card. Only the STATISTICS and PEOPLE actions
         * open anything.
         */
        public class ForumLinkRow extends DefaultListObject {
            public String value;
            public String label;
            public String action;
            public int iconRes;

            public ForumLinkRow(Card card) {
                super(card);
                setClickListener();
            }

            public final void setClickListener() {
                setOnItemClickListener(new OnItemClickListener() {
                    @Override
                    public void onItemClick(LinearListView parent, View view, int position, ListObject d) {
                        // The cast holds because initChildren adds only ForumLinkRow objects.
                        ForumLinkRow row = (ForumLinkRow) d;
                        if (row.action.equals("STATISTICS")) {
                            Intent intent = new Intent(context, ForumStatisticsActivity.class);
                            intent.putExtra("ARG_MODULE_ID", moduleId);
                            context.startActivity(intent);
                        } else if (row.action.equals("PEOPLE")) {
                            Intent intent = new Intent(context, ForumPeopleActivity.class);
                            intent.putExtra("ARG_MODULE_ID", moduleId);
                            context.startActivity(intent);
                        }
                    }


                });
            }
        }

        /**
         * Header for the links card. It shares the account header layout, but with no URL it hides
         * the icon instead of showing a default avatar.
         */
        public class ForumLinksHeader extends CardHeader {

            public String avatarUrl;

            public ForumLinksHeader(Context context) {

                super(context, R.layout.forum_account_cardwithlist_header_main);

            }

            @Override
            public void setupInnerViewElements(ViewGroup parent, View view) {
                if (view != null) {

                    // Icon
                    SimpleDraweeView headerIcon = (SimpleDraweeView) view.findViewById(R.id.card_header_ico);
                    if (headerIcon != null) {
                        // With no avatar URL, the icon is hidden instead of showing a default
                        // image. The header built in initCardHeader() never sets avatarUrl.
                        if (TextUtils.isEmpty(avatarUrl)) {
                            headerIcon.setVisibility(View.GONE);
                        } else {
                            try {
                                headerIcon.setController(
                                        Fresco.newDraweeControllerBuilder()
                                                .setImageRequest(ImageRequestBuilder.newBuilderWithSource(Uri.parse(avatarUrl))
                                                        .build())
                                                .setAutoPlayAnimations(false)
                                                .setOldController(headerIcon.getController())
                                                .build());

                            } catch (Exception ex) {
                                ErrorLogger.log(ex);
                            }
                        }
                    }

                    TextView headerTitle = (TextView) view.findViewById(R.id.card_header_title);
                    if (headerTitle != null) {
                        // The title is set and colored the same way as in AccountHeader.
                        headerTitle.setText(mTitle);
                        if (context.themeManager.isDarkTheme()) {
                            headerTitle.setTextColor(context.getResources().getColor(R.color.theme_dark_title));
                        } else {
                            headerTitle.setTextColor(context.getResources().getColor(R.color.theme_light_title));
                        }
                    }
                }
            }
        }
    }


    /**
     * Signs out of the module and resets the manager's session. The sign-out result is kept in
     * signedOut, and the reset runs whatever signOut returned.
     */
    public class LogoutTask extends BackgroundTask<Void, Void, Void> {

        public boolean signedOut;

        @Override
        public void onPreExecute() {
        }

        @Override
        public Void doInBackground(
                final Void... params) {
            signedOut = context.forumManager.signOut(moduleId);
            // The session is reset even when signOut reports failure.
            context.forumManager.resetSession();
            return null;
        }

        @Override
        public void onPostExecute(
                Void result) {
            try {
                // The only work here is the attachment check; no UI changes after logout.
                if (!isAdded()) return;

            } catch (Exception ex) {
                ErrorLogger.log(ex);
            }
        }

        @Override
        public void onProgressUpdate(
                Void... values) {
        }
    }


    /**
     * Fades the progress bar out and then hides it. A view animation does not change the bar's
     * real visibility, so FadeOutListener sets GONE when the animation ends.
     */
    public final void fadeOutProgress() {
        try {
            // getView() is null once the fragment's view is gone, and then nothing is animated.
            if (getView() != null) {
                final ProgressBar progressBar = (ProgressBar) getView().findViewById(R.id.progress);
                Animation anim = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_out_fast);
                anim.setAnimationListener(new FadeOutListener(progressBar));
                progressBar.startAnimation(anim);
            }
        } catch (Exception ex) {
            ErrorLogger.log(ex);
        }
    }

    /**
     * Holds the bar to hide once the fade-out ends.
     */
    public class FadeOutListener implements Animation.AnimationListener {
        public ProgressBar progressBar;

        public FadeOutListener(ProgressBar progressBar) {
            this.progressBar = progressBar;
        }

        @Override
        public void onAnimationStart(Animation animation) {
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            // Without this, the bar would come back fully visible once the animation finished.
            progressBar.setVisibility(View.GONE);
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }
    }

    @Override
    public boolean onQueryTextSubmit(String query) {

        // Opens the search screen with this module's id and the raw query text.
        final Intent searchIntent = new Intent(context, ForumSearchActivity.class);
        searchIntent.putExtra("ARG_MODULE_ID", moduleId);
        searchIntent.putExtra("ARG_SEARCH_QUERY", query);
        context.startActivity(searchIntent);

        // Collapsing the expanded search view returns the action bar to its icon form after the
        // query is sent.
        if (searchMenuItem != null && searchMenuItem.isActionViewExpanded()) {
            searchMenuItem.collapseActionView();
        }

        // Returning true tells SearchView the query was handled here, so it does not run its own
        // search intent.
        return true;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // Returning false leaves text changes to SearchView's default handling.
        return false;
    }

    @Override
    public boolean onClose() {
        // Returning false lets SearchView clear and collapse itself as usual.
        return false;
    }

    /**
     * Configures the search view once it is obtained from the menu. Any exception is logged, and
     * the view is left as far as it was set up.
     */
    public final void setupSearchView() {
        try {
            searchView.setTextAlignment(View.TEXT_ALIGNMENT_VIEW_START);
            searchView.setTextDirection(View.TEXT_DIRECTION_LOCALE);
            // The view starts as a search icon and expands only when tapped.
            searchView.setIconifiedByDefault(true);
            searchView.setQueryHint(getString(R.string.search));
            SearchManager searchManager = (SearchManager) context.getSystemService(Context.SEARCH_SERVICE);
            // Searchable info comes from the host activity's component and is applied only when
            // the search service is available.
            if (searchManager != null) {
                SearchableInfo info = searchManager.getSearchableInfo(getActivity().getComponentName());
                searchView.setSearchableInfo(info);
            }
            // This fragment receives query submits and close events through the interfaces it
            // implements.
            searchView.setOnQueryTextListener(this);
            searchView.setOnCloseListener(this);
        } catch (Exception ex) {
            ErrorLogger.log(ex);
        }
    }

    /**
     * Shows the progress bar before a load. If the view is gone, the lookup throws and the
     * exception is only logged.
     */
    public final void showProgress() {
        try {
            final ProgressBar progressBar = (ProgressBar) getView().findViewById(R.id.progress);
            progressBar.setVisibility(View.VISIBLE);
        } catch (Exception ex) {
            ErrorLogger.log(ex);
        }
    }
}
