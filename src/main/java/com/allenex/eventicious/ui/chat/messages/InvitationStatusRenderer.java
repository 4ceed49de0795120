package com.allenex.eventicious.ui.chat.messages;

import android.content.Context;
import android.view.ContextThemeWrapper;
import android.view.ViewGroup;

import com.cuttingedge.adapter2recycler.Modules.ItemModule;
import com.allenex.eventicious.ui.common.ViewHolder;
import com.allenex.eventicious.ui.common.utils.ThemeUtils;
import com.allenex.openplant1.mercurydevelios.R;

/**
 * Base for the invitation status rows. Both attributes are looked up in the parent's theme, so
 * each subclass differs only in the pair it passes.
 */
abstract class InvitationStatusRenderer<V, T extends ViewTypeItem>
        extends ItemModule<ViewHolder<InvitationStatusView>, T> {

    private final int themeResId;
    private final int styleResId;

    InvitationStatusRenderer(int themeResId, int styleResId) {
        this.themeResId = themeResId;
        this.styleResId = styleResId;
    }

    @Override
    public ViewHolder<InvitationStatusView> onCreateViewHolder(ViewGroup container) {
        final Context context = container.getContext();

        // themeResId holds an attribute id, not a theme. It is resolved here against the parent
        // context before wrapping, so the view's styles come from that theme.
        final int themeResId = ThemeUtils.resolveResourceId(context, this.themeResId);
        final Context contextWrapper = new ContextThemeWrapper(context, themeResId);

        // styleResId is also an attribute id. It is passed as the third constructor argument and
        // read against the wrapped theme.
        final InvitationStatusView view = new InvitationStatusView(contextWrapper, null, styleResId);

        return new ViewHolder<>(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder<InvitationStatusView> holder, T item) {
        final InvitationStatusView view = holder.getView();

        view.setText(item.getType());
    }

    /**
     * Handles SecondItem, which the interactor creates for both the WAITING and PENDING invitation
     * statuses.
     */
    static final class WaitingInvitationRenderer
            extends InvitationStatusRenderer<InvitationStatusView, ViewTypeItem.SecondItem> {

        WaitingInvitationRenderer() {
            super(R.attr.chatInvitationWaitingTheme, R.attr.chatInvitationWaitingStyle);
        }
    }

    /**
     * Handles FirstItem, which the interactor creates for both the DECLINED and BLOCKED invitation
     * statuses.
     */
    static final class DeclinedInvitationRenderer
            extends InvitationStatusRenderer<InvitationStatusView, ViewTypeItem.FirstItem> {

        DeclinedInvitationRenderer() {
            super(R.attr.chatInvitationDeclinedTheme, R.attr.chatInvitationDeclinedStyle);
        }
    }
}
