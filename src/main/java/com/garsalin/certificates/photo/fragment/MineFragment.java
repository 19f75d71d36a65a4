/*
 * Drives the personal page: a name label, a VIP icon and a five-row menu, each opening another
 * screen. The login state from UserManager decides what the label shows. It also decides whether
 * taps go to the user and VIP pages or to RegisterActivity. initData registers the fragment on
 * EventBus, and each UserEvent delivered on the main thread refreshes the label. Menu rows map to
 * actions by index, so the icon list and the click handler must keep the same order.
 */
package com.garsalin.certificates.photo.fragment;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.garsalin.certificates.photo.ViewIds;
import com.garsalin.certificates.photo.activity.AboutUsActivity;
import com.garsalin.certificates.photo.activity.FeedbackActivity;
import com.garsalin.certificates.photo.activity.PrivacyActivity;
import com.garsalin.certificates.photo.adapter.MineItemAdapter;
import com.garsalin.certificates.photo.base.BaseFragment;
import com.garsalin.certificates.photo.loginAndVip.model.User;
import com.garsalin.certificates.photo.loginAndVip.model.UserEvent;
import com.garsalin.certificates.photo.loginAndVip.ui.RegisterActivity;
import com.garsalin.certificates.photo.loginAndVip.ui.UserActivity;
import com.garsalin.certificates.photo.loginAndVip.ui.VipActivity;
import com.garsalin.certificates.photo.manager.UserManager;

import kotlin.Pair;
import kotlin.collections.CollectionsKt;

import java.util.HashMap;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.jetbrains.anko.internals.AnkoInternals;

public final class MineFragment extends BaseFragment {
    private HashMap viewCache;

    /**
     * When logged in, opens UserActivity with no extras; otherwise starts RegisterActivity with
     * false, whereas openVipPage passes true.
     */
    private final void openUserPage() {
        UserManager userManager = UserManager.getInstance();
        if (userManager.isLoggedIn()) {
            Pair[] params = new Pair[0];
            FragmentActivity activity = requireActivity();
            AnkoInternals.internalStartActivity(activity, UserActivity.class, params);
        } else {
            RegisterActivity.start(getContext(), false);
        }
    }

    /**
     * Same check as openUserPage, but the logged-in path opens VipActivity.
     */
    private final void openVipPage() {
        UserManager userManager = UserManager.getInstance();
        if (userManager.isLoggedIn()) {
            Pair[] params = new Pair[0];
            FragmentActivity activity = requireActivity();
            AnkoInternals.internalStartActivity(activity, VipActivity.class, params);
        } else {
            RegisterActivity.start(getContext(), true);
        }
    }

    /**
     * Reads UserManager on each call instead of the event, so the label reflects the login state
     * at that moment.
     */
    private final void refreshUserName() {
        UserManager userManager = UserManager.getInstance();
        if (userManager.isLoggedIn()) {
            User user = userManager.getUser();
            TextView textView;
            String username;
            // Login type "1" shows the username; any other type, including null, shows the
            // nickname.
            if ("1".equals(user.getLoginType())) {
                textView = (TextView) findViewCached(ViewIds.tv_personal);
                username = user.getUsername();
            } else {
                textView = (TextView) findViewCached(ViewIds.tv_personal);
                username = user.getNickName();
            }
            textView.setText(username);
            // Returning here stops the fixed sign-in text below from overwriting the name.
            return;
        }
        TextView textView = (TextView) findViewCached(ViewIds.tv_personal);
        // Fixed text shown while nobody is logged in.
        textView.setText("\u767b\u5f55/\u6ce8\u518c");
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public final void doEventMessage(UserEvent event) {
        refreshUserName();
    }

    @Override
    protected int getLayoutId() {
        return com.garsalin.certificates.photo.R.layout.login_fragment_mine;
    }

    @Override
    protected void initData() {
        ((QMUITopBarLayout) findViewCached(ViewIds.top_bar)).setTitle("\u6211\u7684");
        // Registers before the first refresh, so UserEvents posted later update the label that is
        // set just below.
        registerEventBus();
        refreshUserName();
        ((TextView) findViewCached(ViewIds.tv_personal)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                openUserPage();
            }
        });
        ((ImageView) findViewCached(ViewIds.iv_vip)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                openVipPage();
            }
        });
        // Five icons for rows 0 to 4, in the order the click handler below depends on.
        BaseQuickAdapter<Integer, BaseViewHolder> adapter = new MineItemAdapter(CollectionsKt.mutableListOf(new Integer[]{com.garsalin.certificates.photo.R.mipmap.login_mine_personal, com.garsalin.certificates.photo.R.mipmap.icon_set_feedback, com.garsalin.certificates.photo.R.mipmap.icon_set_about_us, com.garsalin.certificates.photo.R.mipmap.icon_set_privacy_policy, com.garsalin.certificates.photo.R.mipmap.icon_set_user_agreement}));
        adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public final void onItemClick(BaseQuickAdapter<?, ?> baseQuickAdapter, View view, int position) {
                // Row 0 reuses openUserPage, 1 opens feedback, 2 opens about us, 3 opens privacy
                // with 0 and 4 opens privacy with 1; other positions do nothing.
                if (position == 0) {
                    openUserPage();
                } else if (position == 1) {
                    Pair[] params = new Pair[0];
                    FragmentActivity activity = requireActivity();
                    AnkoInternals.internalStartActivity(activity, FeedbackActivity.class, params);
                } else if (position == 2) {
                    Pair[] params = new Pair[0];
                    FragmentActivity activity = requireActivity();
                    AnkoInternals.internalStartActivity(activity, AboutUsActivity.class, params);
                } else if (position != 3) {
                    if (position == 4) {
                        PrivacyActivity.start(getContext(), 1);
                    }
                } else {
                    PrivacyActivity.start(getContext(), 0);
                }
            }
        });
        // A vertical list, the default orientation of LinearLayoutManager.
        RecyclerView recyclerView = (RecyclerView) findViewCached(ViewIds.recycler_mine);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(adapter);
    }

    public void clearViewCache() {
        HashMap hashMap = viewCache;
        if (hashMap != null) {
            hashMap.clear();
        }
    }

    /**
     * Returns null while getView() is null; it may store null for an id the layout lacks, and that
     * id is then looked up again on the next call.
     */
    public View findViewCached(int id) {
        if (viewCache == null) {
            viewCache = new HashMap();
        }
        View view = (View) viewCache.get(id);
        if (view == null) {
            View root = getView();
            if (root == null) {
                return null;
            }
            view = root.findViewById(id);
            viewCache.put(id, view);
        }
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cleared after the view is gone, so the next view hierarchy gets fresh lookups.
        clearViewCache();
    }
}
