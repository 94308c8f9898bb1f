/*
 * Builds a themed dialog from an inflated layout that has a title, a message or a custom content
 * view, and up to three buttons. The builder collects texts, listeners and the content view, and
 * create then does everything in one pass. It inflates the layout and fills the title. It shows or
 * hides each button and its divider line depending on which texts are set. It wires each click to
 * the given listener or to a plain dismiss. Finally it sets the message or the content view.
 * create reads the fields only once, so everything must be set on the builder before it is called.
 */
package com.obrotro.ddoptics;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.beringoptics.xeye.R;

/**
 * A Dialog with no behavior of its own beyond its constructor; the theme passed in controls its
 * window style, and the nested builder fills it.
 */
public class CustomDialog extends Dialog {

    public CustomDialog(Context context, int theme) {
        super(context, theme);
    }

    /**
     * Settings holder for create; a text field left null makes create hide the matching button,
     * and a null message lets contentView take the body.
     */
    public static class CustomDialogBuilder {
        private Context context;
        private String title;
        private String message;
        private String neutralText;
        private String confirmText;
        private String cancelText;
        private View contentView;
        private OnClickListener neutralListener;
        private OnClickListener confirmListener;
        private OnClickListener cancelListener;

        public CustomDialogBuilder(Context context) {
            this.context = context;
        }

        /**
         * Set the Dialog title from resource
         */
        public CustomDialogBuilder setTitle(int title) {
            // getText returns a CharSequence, so the title resource must be plain text; styled
            // text is a Spanned, and the String cast would throw ClassCastException.
            this.title = (String) context.getText(title);
            return this;
        }

        /**
         * Set a custom content view for the Dialog. If a message is set, the
         * contentView is not added to the Dialog.
         */
        public CustomDialogBuilder setContent(View v) {
            // The message takes precedence: create adds this view only when message is null, and
            // it then replaces everything inside the mContent area.
            this.contentView = v;
            return this;
        }

        /**
         * Create the custom dialog
         */
        public CustomDialog create() {
            // The steps run in a fixed order: inflate, title, the three buttons, then the body.
            // The per-button branches rely on earlier ones not having hidden a view they later
            // style.
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // instantiate the dialog with the custom Theme
            final CustomDialog dialog = new CustomDialog(context,
                    R.style.cus_alert_style);
            // Inflating with a null root drops the layout root's own LayoutParams, so the params
            // given to addContentView decide its size: full width and wrapped height.
            View layout = inflater.inflate(R.layout.custom_dialog, null);
            dialog.addContentView(layout, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.FILL_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            // set the dialog title
            ((TextView) layout.findViewById(R.id.title)).setText(title);
            ((TextView) layout.findViewById(R.id.title)).getPaint().setFakeBoldText(true);

            // A null title or one that is blank after trimming centers the message instead. For
            // example, a title of three spaces trims to length 0 and counts as blank.
            if (title == null || title.trim().length() == 0) {
                ((TextView) layout.findViewById(R.id.message)).setGravity(Gravity.CENTER);
            }

            // set the neutral button and its listener
            if (neutralText != null && confirmText != null
                    && cancelText != null) {
                ((Button) layout.findViewById(R.id.confirm_btn))
                        .setText(confirmText);
                // Each button follows the same rule: with a listener, the click is only forwarded
                // and the listener must dismiss if wanted; without one, the click just dismisses.
                if (neutralListener != null) {
                    ((Button) layout.findViewById(R.id.neutral_btn))
                            .setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // BUTTON_NEUTRAL, like the POSITIVE and NEGATIVE constants
                                    // below, lets one shared listener tell which button was
                                    // pressed.
                                    neutralListener.onClick(dialog,
                                            DialogInterface.BUTTON_NEUTRAL);
                                }
                            });
                } else {
                    ((Button) layout.findViewById(R.id.neutral_btn))
                            .setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (null != dialog) {
                                        dialog.dismiss();
                                    }
                                }
                            });
                }
            } else {
                // Unless all three texts are set, the neutral button and its single_line divider
                // are removed, leaving a two- or one-button row.
                layout.findViewById(R.id.neutral_btn).setVisibility(View.GONE);
                layout.findViewById(R.id.single_line).setVisibility(View.GONE);
            }

            if (confirmText != null) {
                ((Button) layout.findViewById(R.id.confirm_btn))
                        .setText(confirmText);
                if (confirmListener != null) {
                    ((Button) layout.findViewById(R.id.confirm_btn))
                            .setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    confirmListener.onClick(dialog,
                                            DialogInterface.BUTTON_POSITIVE);
                                }
                            });
                } else {
                    ((Button) layout.findViewById(R.id.confirm_btn))
                            .setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (null != dialog) {
                                        dialog.dismiss();
                                    }
                                }
                            });
                }
            } else {
                // With no confirm text, the neutral button is also gone because its branch needs
                // all three texts. Cancel is then alone in the row and gets the single-button
                // background.
                layout.findViewById(R.id.confirm_btn).setVisibility(View.GONE);
                layout.findViewById(R.id.second_line).setVisibility(View.GONE);
                layout.findViewById(R.id.cancel_btn).setBackgroundResource(R.drawable.cus_alert_single_btn_select);
            }

            if (cancelText != null) {
                ((Button) layout.findViewById(R.id.cancel_btn))
                        .setText(cancelText);
                if (cancelListener != null) {
                    ((Button) layout.findViewById(R.id.cancel_btn))
                            .setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    cancelListener.onClick(dialog,
                                            DialogInterface.BUTTON_NEGATIVE);
                                }
                            });
                } else {
                    ((Button) layout.findViewById(R.id.cancel_btn))
                            .setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (null != dialog) {
                                        dialog.dismiss();
                                    }
                                }
                            });
                }

            } else {
                // This mirrors the confirm case. If both texts are null, both buttons and
                // second_line are gone and the row is empty.
                layout.findViewById(R.id.cancel_btn).setVisibility((View.GONE));
                layout.findViewById(R.id.second_line).setVisibility(View.GONE);
                layout.findViewById(R.id.confirm_btn).setBackgroundResource(R.drawable.cus_alert_single_btn_select);
            }

            // set the message content
            if (message != null) {
                ((TextView) layout.findViewById(R.id.message)).setText(message);
            } else if (contentView != null) {
                // if no message, add the contentView
                RelativeLayout content = (RelativeLayout) layout
                        .findViewById(R.id.mContent);
                content.removeAllViews(); // it makes sure no other views exist
                // FILL_PARENT on both axes stretches the custom view over the whole content area.
                content.addView(contentView, new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.FILL_PARENT,
                        ViewGroup.LayoutParams.FILL_PARENT));
            }

            dialog.setContentView(layout);
            // The dialog comes back unshown; the caller must call show() on it.
            return dialog;
        }
    }
}
