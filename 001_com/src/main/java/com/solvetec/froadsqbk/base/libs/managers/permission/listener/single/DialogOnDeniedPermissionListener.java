/*
 * Dexter single-permission listener that shows a CommonDialog each time the permission is denied,
 * whether or not Dexter reports the denial as permanent. It mirrors the multiple-permission
 * variant: a Builder gathers texts, an icon and two click listeners and fills null texts with
 * empty strings. The dialog shown last is kept in a static weak reference, so click listeners
 * created before the dialog existed can fetch it through getPerDialog.
 */
package com.solvetec.froadsqbk.base.libs.managers.permission.listener.single;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;

import java.lang.ref.WeakReference;

import com.karumi.dexter.listener.PermissionDeniedResponse;
import com.karumi.dexter.listener.single.EmptyPermissionListener;
import com.solvetec.froadsqbk.base.libs.widgets.CommonDialog;

public class DialogOnDeniedPermissionListener extends EmptyPermissionListener
{
    private final Context context;
    private final String  title;
    private final String  message;
    private final String  positiveButtonText;
    private final String  cancleButtonText;
    private final Drawable icon;
    private View.OnClickListener leftListener;
    private View.OnClickListener rightListener;
    /**
     * Shared by every instance, so only the most recently shown dialog is reachable; because the
     * reference is weak, it does not keep that dialog or its context from being garbage-collected.
     */
    private static WeakReference<Dialog> perDialog;

    private DialogOnDeniedPermissionListener(Context context, String title, String message, String positiveButtonText, String cancleButtonText, Drawable icon, View.OnClickListener leftListener, View.OnClickListener rightListener)
    {
        this.context = context;
        this.title = title;
        this.message = message;
        this.positiveButtonText = positiveButtonText;
        this.cancleButtonText = cancleButtonText;
        this.icon = icon;
        this.leftListener = leftListener;
        this.rightListener = rightListener;
    }

    private void showDialog()
    {
        // The cancel text goes in the argument before the positive text, matching the
        // multiple-permission listener.
        CommonDialog dialog = new CommonDialog(context, title, message, cancleButtonText, positiveButtonText, true);
        dialog.setLeftButtonListener(leftListener);
        dialog.setRightButtonListener(rightListener);
        dialog.show();
        // Set after show(); a listener that reads getPerDialog earlier gets the previous dialog or
        // null.
        perDialog = new WeakReference<Dialog>(dialog);
    }

    /**
     * The denied dialog shown last, for the buttons' listeners to dismiss.
     */
    public static Dialog getPerDialog()
    {
        // Null before any dialog has been shown and after the last one has been collected, so
        // callers must check.
        return perDialog == null ? null : perDialog.get();
    }

    @Override
    public void onPermissionDenied(PermissionDeniedResponse response)
    {
        super.onPermissionDenied(response);
        // The base method is empty, so every denial shows a new dialog and replaces perDialog.
        showDialog();
    }

    public static class Builder
    {
        private final Context context;
        private       String  title;
        private       String  message;
        private       String  buttonText;
        private       String  cancleButtonText;
        private       Drawable icon;
        private View.OnClickListener leftListener;
        private View.OnClickListener rightListener;

        private Builder(Context context)
        {
            this.context = context;
        }

        public static Builder withContext(Context context)
        {
            return new Builder(context);
        }

        public DialogOnDeniedPermissionListener build()
        {
            // With just withMessage set, the title and both button texts become "", while the icon
            // and listeners may stay null.
            String title = this.title == null ? "" : this.title;
            String message = this.message == null ? "" : this.message;
            String buttonText = this.buttonText == null ? "" : this.buttonText;
            String cancleButtonText = this.cancleButtonText == null ? "" : this.cancleButtonText;
            return new DialogOnDeniedPermissionListener(context, title, message, buttonText,cancleButtonText, icon,leftListener,rightListener);
        }

        public Builder setLeftListener(View.OnClickListener leftListener)
        {
            this.leftListener = leftListener;
            return this;
        }

        public Builder setRightListener(View.OnClickListener rightListener)
        {
            this.rightListener = rightListener;
            return this;
        }

        /**
         * Resource-id overloads resolve immediately through the builder's context; an id with no
         * string resource throws Resources.NotFoundException, and a later setter call overwrites
         * an earlier one.
         */
        public Builder withButtonText(int resId)
        {
            this.buttonText = context.getString(resId);
            return this;
        }

        public Builder withButtonText(String text)
        {
            this.buttonText = text;
            return this;
        }

        public Builder withCancleButtonText(int resId)
        {
            this.cancleButtonText = context.getString(resId);
            return this;
        }

        public Builder withCancleButtonText(String text)
        {
            this.cancleButtonText = text;
            return this;
        }


        public Builder withIcon(int resId)
        {
            // Loaded now through the context's Resources, not at build time.
            this.icon = context.getResources().getDrawable(resId);
            return this;
        }

        public Builder withIcon(Drawable icon)
        {
            this.icon = icon;
            return this;
        }

        public Builder withMessage(int resId)
        {
            this.message = context.getString(resId);
            return this;
        }

        public Builder withMessage(String message)
        {
            this.message = message;
            return this;
        }

        public Builder withTitle(int resId)
        {
            this.title = context.getString(resId);
            return this;
        }

        public Builder withTitle(String title)
        {
            this.title = title;
            return this;
        }
    }
}
