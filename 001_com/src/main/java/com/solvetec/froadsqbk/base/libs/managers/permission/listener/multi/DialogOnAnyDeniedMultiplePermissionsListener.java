/*
 * Dexter multiple-permission listener that, after a check, shows a CommonDialog when any requested
 * permission was denied. The Builder collects a context, title, message, two button texts, an icon
 * and the two click listeners, replacing null texts with empty strings in build. Because the
 * constructor is private, instances come only from Builder.withContext(...) followed by build().
 * The dialog's buttons do whatever the supplied listeners do; no dismissal or retry happens here.
 */
package com.solvetec.froadsqbk.base.libs.managers.permission.listener.multi;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.listener.multi.EmptyMultiplePermissionsListener;
import com.solvetec.froadsqbk.base.libs.widgets.CommonDialog;

public class DialogOnAnyDeniedMultiplePermissionsListener extends EmptyMultiplePermissionsListener
{
    private final Context context;
    private final String  title;
    private final String  message;
    private final String  positiveButtonText;
    private final String  cancleButtonText;
    private final Drawable icon;
    private View.OnClickListener leftListener;
    private View.OnClickListener rightListener;

    private DialogOnAnyDeniedMultiplePermissionsListener(Context context, String title, String message, String positiveButtonText, String cancleButtonText, Drawable icon,View.OnClickListener leftListener, View.OnClickListener rightListener)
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
        // Each call creates and shows a new dialog and keeps no reference to it, so two failed
        // checks show two dialogs. The cancel text goes in the argument before the positive text.
        CommonDialog dialog = new CommonDialog(context, title, message, cancleButtonText, positiveButtonText, true);
        dialog.setLeftButtonListener(leftListener);
        dialog.setRightButtonListener(rightListener);
        dialog.show();
    }

    @Override
    public void onPermissionsChecked(MultiplePermissionsReport report)
    {
        // The Dexter base method is empty; the dialog appears when at least one permission was
        // denied, e.g. camera granted and storage denied shows it, while both granted shows
        // nothing.
        super.onPermissionsChecked(report);
        if (!report.areAllPermissionsGranted())
        {
            showDialog();
        }
    }

    /**
     * Each setter returns the builder for chaining, and a later call overwrites an earlier one,
     * whether it was given an id or a value.
     */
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

        public DialogOnAnyDeniedMultiplePermissionsListener build()
        {
            // Only the texts get defaults: with just withTitle set, the message and both button
            // texts become "", while the icon and listeners may remain null.
            String title = this.title == null ? "" : this.title;
            String message = this.message == null ? "" : this.message;
            String buttonText = this.buttonText == null ? "" : this.buttonText;
            String cancleButtonText = this.cancleButtonText == null ? "" : this.cancleButtonText;
            return new DialogOnAnyDeniedMultiplePermissionsListener(context, title, message, buttonText,cancleButtonText, icon,leftListener,rightListener);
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
         * Resource-id overloads resolve the string immediately through the builder's context; an
         * id with no string resource throws Resources.NotFoundException.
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
            // The drawable is loaded now, through the context's Resources, rather than at build
            // time.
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
