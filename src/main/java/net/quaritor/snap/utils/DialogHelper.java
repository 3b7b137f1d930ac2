/*
 * Builds and at once shows modal alert dialogs. Each public method inflates one fixed layout into
 * a new Dialog, fills in its icon, title, body and buttons, and either returns the shown Dialog or
 * returns nothing. Every dialog gets a transparent window background and is made non-cancelable,
 * so only its buttons or code holding the Dialog can close it. Integer resource arguments use zero
 * to mean keep what the layout already has, and a null click listener gives a button that only
 * dismisses. A wired listener runs the caller's callback first and then dismisses; the checkbox
 * and radio variants pass their control's state, read at tap time, through CheckedClickListener,
 * and a DialogStyle argument, where present, picks a plain layout or an app-level one built from
 * the custom widgets.
 */
package net.quaritor.snap.utils;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.text.Spanned;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.annotation.ColorRes;
import androidx.annotation.DrawableRes;
import androidx.core.content.ContextCompat;

import net.quaritor.snap.R;
import net.quaritor.snap.ui.customwidgets.applevel.CustomButton;
import net.quaritor.snap.ui.customwidgets.applevel.CustomTextView;

import dialogs.DialogStyle;

/**
 * Has no fields, so one instance can serve any number of calls. Each method builds a fresh Dialog,
 * and the widgets and lambdas it wires belong to that dialog alone, so two calls show two
 * independent dialogs.
 */
public class DialogHelper implements DialogFactory {

    /**
     * Callback for the checkbox and radio-button dialogs. isChecked carries the state of that
     * dialog's control at the moment the button is tapped, not its state when the dialog was
     * built.
     */
    public interface CheckedClickListener {
        void onClick(View v, boolean isChecked);
    }

    /**
     * Shows a two-button dialog with an icon, a title and a plain-text body. iconId, both text
     * colours and both background drawables treat 0 as not given. customFonts must not be null,
     * since equals is called on it. Example: iconId 0, colour 0 and a null negative listener give
     * the exclamation icon, the layout's own text colour, and a negative button that only closes
     * the dialog.
     */
    public Dialog showType1Dialog(Context context, int iconId,
                                  String title, String message,
                                  String positiveBtnTitle, @ColorRes int positiveBtnTitleTextColor, View.OnClickListener positiveBtnClickListener, @DrawableRes int positiveBtnBackgroundDrawableId,
                                  String negativeBtnTitle, @ColorRes int negativeBtnTitleTextColor, View.OnClickListener negativeBtnClickListener, @DrawableRes int negativeBtnBackgroundDrawableId,
                                  DialogStyle customFonts) {

        // A new Dialog on every call; nothing is cached or reused between calls.
        Dialog dialog = new Dialog(context);

        //Inflate dialog layout
        if (customFonts.equals(DialogStyle.APP_LEVEL)){
            dialog.setContentView(R.layout.layout_type1_dialog_app_level_custom_widgets);
        }else {
            dialog.setContentView(R.layout.layout_type1_dialog);
        }
        // Replaces the default window background with a transparent one, so only what the layout
        // itself draws is visible around the content.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        // Back presses and taps outside do not close the dialog, so the button listeners wired
        // below are its only built-in way out.
        dialog.setCancelable(false);

        //Set values
        ImageView iconImageView = dialog.findViewById(R.id.icImgvw);
        // 0 is never a valid Android resource id, so it stands for no icon given and the
        // exclamation drawable is used.
        if (iconId == 0) {
            iconImageView.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.exclamation_popup));
        } else {
            iconImageView.setImageDrawable(ContextCompat.getDrawable(context, iconId));
        }

        // Declared as the base TextView and Button so the rest of the method treats both layouts
        // alike once the lookups are done.
        TextView titleTxtVw;
        TextView bodyTxtVw;
        Button positiveBtn;
        Button cancelBtn;
        // The casts check at runtime that the app-level layout really holds CustomTextView and
        // CustomButton instances. A plain widget under one of those ids would throw
        // ClassCastException here.
        if (customFonts.equals(DialogStyle.APP_LEVEL)){
            titleTxtVw = (CustomTextView) dialog.findViewById(R.id.titleTxtVw);
            bodyTxtVw = (CustomTextView) dialog.findViewById(R.id.bodyTxtVw);
            positiveBtn = (CustomButton) dialog.findViewById(R.id.positiveBtn);
            cancelBtn = (CustomButton) dialog.findViewById(R.id.negativeBtn);
        }else {
            titleTxtVw = dialog.findViewById(R.id.titleTxtVw);
            bodyTxtVw = dialog.findViewById(R.id.bodyTxtVw);
            positiveBtn = dialog.findViewById(R.id.positiveBtn);
            cancelBtn = dialog.findViewById(R.id.negativeBtn);
        }

        titleTxtVw.setText(title);
        bodyTxtVw.setText(message);
        positiveBtn.setText(positiveBtnTitle);
        // 0 keeps the colour set in the layout; any other id is resolved through the context's
        // getColor, which applies the current theme.
        if (positiveBtnTitleTextColor != 0) {
            positiveBtn.setTextColor(context.getColor(positiveBtnTitleTextColor));
        }
        if (positiveBtnBackgroundDrawableId != 0) {
            positiveBtn.setBackground(ContextCompat.getDrawable(context, positiveBtnBackgroundDrawableId));
        }

        // With no listener the button only dismisses. With one, the callback runs first and the
        // dialog is dismissed after it returns; if the callback throws, dismiss is skipped and the
        // dialog stays up.
        if (positiveBtnClickListener == null) {
            positiveBtn.setOnClickListener(view -> dialog.dismiss());
        } else {
            positiveBtn.setOnClickListener(view -> {
                positiveBtnClickListener.onClick(view);
                dialog.dismiss();
            });
        }

        // The negative button follows the same rules as the positive one: zero means default for
        // colour and background, and the callback runs before dismiss.
        cancelBtn.setText(negativeBtnTitle);
        if (negativeBtnTitleTextColor != 0) {
            cancelBtn.setTextColor(context.getColor(negativeBtnTitleTextColor));
        }
        if (negativeBtnBackgroundDrawableId != 0) {
            cancelBtn.setBackground(ContextCompat.getDrawable(context, negativeBtnBackgroundDrawableId));
        }

        if (negativeBtnClickListener == null) {
            cancelBtn.setOnClickListener(view -> dialog.dismiss());
        } else {
            cancelBtn.setOnClickListener(view -> {
                negativeBtnClickListener.onClick(view);
                dialog.dismiss();
            });
        }

        // Shown before it is returned, so the caller gets a visible dialog and a handle that can
        // dismiss it from code, which matters because the user cannot cancel it.
        dialog.show();

        return dialog;
    }

    /**
     * Like showType1Dialog, but the body takes a Spanned, so styling spans in the message survive
     * setText. It always uses the plain type-1 layout and takes no DialogStyle.
     */
    public Dialog showType1SpannedDialog(Context context, int iconId,
                                         String title, Spanned message,
                                         String positiveBtnTitle, @ColorRes int positiveBtnTitleTextColor, View.OnClickListener positiveBtnClickListener, @DrawableRes int positiveBtnBackgroundDrawableId,
                                         String negativeBtnTitle, @ColorRes int negativeBtnTitleTextColor, View.OnClickListener negativeBtnClickListener, @DrawableRes int negativeBtnBackgroundDrawableId) {

        Dialog dialog = new Dialog(context);

        //Inflate dialog layout
        dialog.setContentView(R.layout.layout_type1_dialog);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        dialog.setCancelable(false);

        //Set values
        ImageView iconImageView = dialog.findViewById(R.id.icImgvw);
        // With no icon id, the warning drawable is applied as the view's background. A given id is
        // set as the image source instead, so the two cases land on different layers of the
        // ImageView.
        if (iconId == 0) {
            iconImageView.setBackground(ContextCompat.getDrawable(context, R.drawable.ic_warning));
        } else {
            iconImageView.setImageDrawable(ContextCompat.getDrawable(context, iconId));
        }

        // Only the plain layout is inflated here, so the views are looked up directly with no
        // custom-widget casts.
        TextView titleTxtVw = dialog.findViewById(R.id.titleTxtVw);
        TextView bodyTxtVw = dialog.findViewById(R.id.bodyTxtVw);
        Button positiveBtn = dialog.findViewById(R.id.positiveBtn);
        Button cancelBtn = dialog.findViewById(R.id.negativeBtn);

        titleTxtVw.setText(title);
        // A Spanned passed to setText keeps its spans, unlike the String body of showType1Dialog.
        bodyTxtVw.setText(message);
        positiveBtn.setText(positiveBtnTitle);
        if (positiveBtnTitleTextColor != 0) {
            positiveBtn.setTextColor(context.getColor(positiveBtnTitleTextColor));
        }
        if (positiveBtnBackgroundDrawableId != 0) {
            positiveBtn.setBackground(ContextCompat.getDrawable(context, positiveBtnBackgroundDrawableId));
        }

        if (positiveBtnClickListener == null) {
            positiveBtn.setOnClickListener(view -> dialog.dismiss());
        } else {
            positiveBtn.setOnClickListener(view -> {
                positiveBtnClickListener.onClick(view);
                dialog.dismiss();
            });
        }

        cancelBtn.setText(negativeBtnTitle);
        if (negativeBtnTitleTextColor != 0) {
            cancelBtn.setTextColor(context.getColor(negativeBtnTitleTextColor));
        }
        if (negativeBtnBackgroundDrawableId != 0) {
            cancelBtn.setBackground(ContextCompat.getDrawable(context, negativeBtnBackgroundDrawableId));
        }

        if (negativeBtnClickListener == null) {
            cancelBtn.setOnClickListener(view -> dialog.dismiss());
        } else {
            cancelBtn.setOnClickListener(view -> {
                negativeBtnClickListener.onClick(view);
                dialog.dismiss();
            });
        }

        dialog.show();

        return dialog;
    }

    /**
     * Single-button variant with an icon, a title, a body and one positive button. DialogStyle
     * chooses the plain or app-level type-2 layout as in showType1Dialog, and customFonts must not
     * be null.
     */
    public Dialog showType2Dialog (Context context, int iconId,
                                  String title, String message,
                                  String positiveBtnTitle, @ColorRes int positiveBtnTitleTextColor, View.OnClickListener positiveBtnClickListener, @DrawableRes int positiveBtnBackgroundDrawableId, DialogStyle customFonts) {

        Dialog dialog = new Dialog(context);

        //Inflate dialog layout
        if (customFonts.equals(DialogStyle.APP_LEVEL)){
            dialog.setContentView(R.layout.layout_type2_dialog_app_level_custom_widgets);
        }else {
            dialog.setContentView(R.layout.layout_type2_dialog);
        }
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        dialog.setCancelable(false);

        //Set values
        ImageView iconImageView = dialog.findViewById(R.id.icImgvw);
        // 0 shows the exclamation drawable as the image. A non-zero id is set as the ImageView
        // background, so it is stretched to the view's bounds rather than placed as image content.
        if (iconId == 0) {
            iconImageView.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.exclamation_popup));
        } else {
            iconImageView.setBackground(ContextCompat.getDrawable(context, iconId));
        }

        TextView titleTxtVw;
        TextView bodyTxtVw;
        Button positiveBtn;
        // Same paired casts as in showType1Dialog: the app-level branch needs the custom widgets
        // under these ids or it throws ClassCastException.
        if (customFonts.equals(DialogStyle.APP_LEVEL)){
            titleTxtVw = (CustomTextView) dialog.findViewById(R.id.titleTxtVw);
            bodyTxtVw = (CustomTextView) dialog.findViewById(R.id.bodyTxtVw);
            positiveBtn = (CustomButton) dialog.findViewById(R.id.positiveBtn);
        }else {
            titleTxtVw = dialog.findViewById(R.id.titleTxtVw);
            bodyTxtVw = dialog.findViewById(R.id.bodyTxtVw);
            positiveBtn = dialog.findViewById(R.id.positiveBtn);
        }

        titleTxtVw.setText(title);
        bodyTxtVw.setText(message);
        positiveBtn.setText(positiveBtnTitle);
        if (positiveBtnTitleTextColor != 0) {
            positiveBtn.setTextColor(context.getColor(positiveBtnTitleTextColor));
        }
        if (positiveBtnBackgroundDrawableId != 0) {
            positiveBtn.setBackground(ContextCompat.getDrawable(context, positiveBtnBackgroundDrawableId));
        }

        // A null listener gives a button that only closes the dialog; otherwise the callback runs
        // and then the dialog is dismissed.
        if (positiveBtnClickListener == null) {
            positiveBtn.setOnClickListener(view -> dialog.dismiss());
        } else {
            positiveBtn.setOnClickListener(view -> {
                positiveBtnClickListener.onClick(view);
                dialog.dismiss();
            });
        }


        dialog.show();

        return dialog;
    }

    /**
     * Builds the same dialog as showType2Dialog, step for step, with the same arguments and the
     * same return value.
     */
    public Dialog showType2DialogStyled (Context context, int iconId,
                                   String title, String message,
                                   String positiveBtnTitle, @ColorRes int positiveBtnTitleTextColor, View.OnClickListener positiveBtnClickListener, @DrawableRes int positiveBtnBackgroundDrawableId, DialogStyle customFonts) {

        Dialog dialog = new Dialog(context);

        //Inflate dialog layout
        if (customFonts.equals(DialogStyle.APP_LEVEL)){
            dialog.setContentView(R.layout.layout_type2_dialog_app_level_custom_widgets);
        }else {
            dialog.setContentView(R.layout.layout_type2_dialog);
        }
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        dialog.setCancelable(false);

        //Set values
        ImageView iconImageView = dialog.findViewById(R.id.icImgvw);
        if (iconId == 0) {
            iconImageView.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.exclamation_popup));
        } else {
            iconImageView.setBackground(ContextCompat.getDrawable(context, iconId));
        }

        TextView titleTxtVw;
        TextView bodyTxtVw;
        Button positiveBtn;
        if (customFonts.equals(DialogStyle.APP_LEVEL)){
            titleTxtVw = (CustomTextView) dialog.findViewById(R.id.titleTxtVw);
            bodyTxtVw = (CustomTextView) dialog.findViewById(R.id.bodyTxtVw);
            positiveBtn = (CustomButton) dialog.findViewById(R.id.positiveBtn);
        }else {
            titleTxtVw = dialog.findViewById(R.id.titleTxtVw);
            bodyTxtVw = dialog.findViewById(R.id.bodyTxtVw);
            positiveBtn = dialog.findViewById(R.id.positiveBtn);
        }

        titleTxtVw.setText(title);
        bodyTxtVw.setText(message);
        positiveBtn.setText(positiveBtnTitle);
        if (positiveBtnTitleTextColor != 0) {
            positiveBtn.setTextColor(context.getColor(positiveBtnTitleTextColor));
        }
        if (positiveBtnBackgroundDrawableId != 0) {
            positiveBtn.setBackground(ContextCompat.getDrawable(context, positiveBtnBackgroundDrawableId));
        }

        if (positiveBtnClickListener == null) {
            positiveBtn.setOnClickListener(view -> dialog.dismiss());
        } else {
            positiveBtn.setOnClickListener(view -> {
                positiveBtnClickListener.onClick(view);
                dialog.dismiss();
            });
        }


        dialog.show();

        return dialog;
    }

    /**
     * Single-button dialog with a Spanned body on the plain type-2 layout. Unlike showType2Dialog,
     * a non-zero icon is set as the image source, not the background.
     */
    public Dialog showType2SpannedDialog (Context context, int iconId,
                                         String title, Spanned message,
                                         String positiveBtnTitle, @ColorRes int positiveBtnTitleTextColor, View.OnClickListener positiveBtnClickListener, @DrawableRes int positiveBtnBackgroundDrawableId) {

        Dialog dialog = new Dialog(context);

        //Inflate dialog layout
        dialog.setContentView(R.layout.layout_type2_dialog);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        dialog.setCancelable(false);

        //Set values
        ImageView iconImageView = dialog.findViewById(R.id.icImgvw);
        if (iconId == 0) {
            iconImageView.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.exclamation_popup));
        } else {
            iconImageView.setImageDrawable(ContextCompat.getDrawable(context, iconId));
        }

        TextView titleTxtVw = dialog.findViewById(R.id.titleTxtVw);
        TextView bodyTxtVw = dialog.findViewById(R.id.bodyTxtVw);
        Button positiveBtn = dialog.findViewById(R.id.positiveBtn);

        titleTxtVw.setText(title);
        // The Spanned body keeps its styling spans once set on the TextView.
        bodyTxtVw.setText(message);
        positiveBtn.setText(positiveBtnTitle);
        if (positiveBtnTitleTextColor != 0) {
            positiveBtn.setTextColor(context.getColor(positiveBtnTitleTextColor));
        }
        if (positiveBtnBackgroundDrawableId != 0) {
            positiveBtn.setBackground(ContextCompat.getDrawable(context, positiveBtnBackgroundDrawableId));
        }

        if (positiveBtnClickListener == null) {
            positiveBtn.setOnClickListener(view -> dialog.dismiss());
        } else {
            positiveBtn.setOnClickListener(view -> {
                positiveBtnClickListener.onClick(view);
                dialog.dismiss();
            });
        }


        dialog.show();

        return dialog;
    }

    /**
     * Shows an icon, a title and a body with no button at all. The dialog is also non-cancelable,
     * so the returned Dialog is the only way to close it: the caller must keep it and call
     * dismiss.
     */
    public Dialog showType2WithoutButtonDialog(Context context, int iconId,
                                              String title, String message, DialogStyle customFonts) {

        Dialog dialog = new Dialog(context);

        //Inflate dialog layout
        if (customFonts.equals(DialogStyle.APP_LEVEL)){
            dialog.setContentView(R.layout.layout_type2_dialog_without_button_app_level_custom_widgets);
        }else {
            dialog.setContentView(R.layout.layout_type2_dialog_without_button);
        }
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        dialog.setCancelable(false);

        //Set values
        ImageView iconImageView = dialog.findViewById(R.id.icImgvw);
        if (iconId == 0) {
            iconImageView.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.exclamation_popup));
        } else {
            // A non-zero icon is set as the background, while the 0 default is set as the image
            // source.
            iconImageView.setBackground(ContextCompat.getDrawable(context, iconId));
        }

        TextView titleTxtVw;
        TextView bodyTxtVw;
        // The app-level branch casts to CustomTextView, so that layout must hold custom text views
        // under both ids.
        if (customFonts.equals(DialogStyle.APP_LEVEL)){
            titleTxtVw = (CustomTextView) dialog.findViewById(R.id.titleTxtVw);
            bodyTxtVw = (CustomTextView) dialog.findViewById(R.id.bodyTxtVw);
        }else {
            titleTxtVw = dialog.findViewById(R.id.titleTxtVw);
            bodyTxtVw = dialog.findViewById(R.id.bodyTxtVw);
        }

        titleTxtVw.setText(title);
        bodyTxtVw.setText(message);

        // Nothing inside this dialog can close it, so losing the returned reference leaves it on
        // screen.
        dialog.show();

        return dialog;
    }

    /**
     * Two-button dialog with no icon and no title: a plain-string first body line and a Spanned
     * second one. The views are typed directly as CustomTextView and CustomButton, so the type-3
     * layout must hold those widgets under these ids or the assignments throw ClassCastException.
     */
    public Dialog showType3Dialog(Context context,
                                  String message1,
                                  Spanned message2,
                                  String positiveBtnTitle, @ColorRes int positiveBtnTitleTextColor, View.OnClickListener positiveBtnClickListener, @DrawableRes int positiveBtnBackgroundDrawableId,
                                  String negativeBtnTitle, @ColorRes int negativeBtnTitleTextColor, View.OnClickListener negativeBtnClickListener, @DrawableRes int negativeBtnBackgroundDrawableId) {

        Dialog dialog = new Dialog(context);

        //Inflate dialog layout
        dialog.setContentView(R.layout.layout_type3_dialog);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        dialog.setCancelable(false);

        //Set values

        CustomTextView bodyTxtVw1 = dialog.findViewById(R.id.bodyTxtVw1);
        CustomTextView bodyTxtVw2 = dialog.findViewById(R.id.bodyTxtVw2);
        CustomButton positiveBtn = dialog.findViewById(R.id.positiveBtn);
        CustomButton cancelBtn = dialog.findViewById(R.id.negativeBtn);

        bodyTxtVw1.setText(message1);
        // The second line keeps the spans of the Spanned it is given.
        bodyTxtVw2.setText(message2);
        positiveBtn.setText(positiveBtnTitle);
        if (positiveBtnTitleTextColor != 0) {
            positiveBtn.setTextColor(context.getColor(positiveBtnTitleTextColor));
        }
        if (positiveBtnBackgroundDrawableId != 0) {
            positiveBtn.setBackground(ContextCompat.getDrawable(context, positiveBtnBackgroundDrawableId));
        }

        if (positiveBtnClickListener == null) {
            positiveBtn.setOnClickListener(view -> dialog.dismiss());
        } else {
            positiveBtn.setOnClickListener(view -> {
                positiveBtnClickListener.onClick(view);
                dialog.dismiss();
            });
        }

        cancelBtn.setText(negativeBtnTitle);
        if (negativeBtnTitleTextColor != 0) {
            cancelBtn.setTextColor(context.getColor(negativeBtnTitleTextColor));
        }
        if (negativeBtnBackgroundDrawableId != 0) {
            cancelBtn.setBackground(ContextCompat.getDrawable(context, negativeBtnBackgroundDrawableId));
        }

        if (negativeBtnClickListener == null) {
            cancelBtn.setOnClickListener(view -> dialog.dismiss());
        } else {
            cancelBtn.setOnClickListener(view -> {
                negativeBtnClickListener.onClick(view);
                dialog.dismiss();
            });
        }

        // The width is 86 percent of the screen width in pixels, truncated by the int cast: on a
        // display 1080 pixels wide, 1080 × 0.86 = 928.8, giving 928. The height wraps the content.
        // The size is set after setContentView and before show, so the window opens at that size.
        int width = (int) (context.getResources().getDisplayMetrics().widthPixels * 0.86);
        dialog.getWindow().setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.show();

        return dialog;
    }

    /**
     * Like showType3Dialog, with an icon and a title added. It returns nothing, so the caller has
     * no handle; with cancelling disabled, only the two buttons can close it.
     */
    public void showType4Dialog(Context context, int iconId,
                                String title,
                                String message1,
                                Spanned message2,
                                String positiveBtnTitle, @ColorRes int positiveBtnTitleTextColor, View.OnClickListener positiveBtnClickListener, @DrawableRes int positiveBtnBackgroundDrawableId,
                                String negativeBtnTitle, @ColorRes int negativeBtnTitleTextColor, View.OnClickListener negativeBtnClickListener, @DrawableRes int negativeBtnBackgroundDrawableId) {

        Dialog dialog = new Dialog(context);

        //Inflate dialog layout
        dialog.setContentView(R.layout.layout_type4_dialog);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        dialog.setCancelable(false);

        //Set values
        ImageView iconImageView = dialog.findViewById(R.id.icImgvw);
        // With no icon id, the warning drawable goes on as the background; a given id is set as
        // the image source.
        if (iconId == 0) {
            iconImageView.setBackground(ContextCompat.getDrawable(context, R.drawable.ic_warning));
        } else {
            iconImageView.setImageDrawable(ContextCompat.getDrawable(context, iconId));
        }

        // Typed as custom widgets, so the type-4 layout must provide them under these ids.
        CustomTextView titleTxtVw = dialog.findViewById(R.id.titleTxtVw);
        CustomTextView bodyTxtVw1 = dialog.findViewById(R.id.bodyTxtVw1);
        CustomTextView bodyTxtVw2 = dialog.findViewById(R.id.bodyTxtVw2);
        CustomButton positiveBtn = dialog.findViewById(R.id.positiveBtn);
        CustomButton cancelBtn = dialog.findViewById(R.id.negativeBtn);

        titleTxtVw.setText(title);
        bodyTxtVw1.setText(message1);
        bodyTxtVw2.setText(message2);
        positiveBtn.setText(positiveBtnTitle);
        if (positiveBtnTitleTextColor != 0) {
            positiveBtn.setTextColor(context.getColor(positiveBtnTitleTextColor));
        }
        if (positiveBtnBackgroundDrawableId != 0) {
            positiveBtn.setBackground(ContextCompat.getDrawable(context, positiveBtnBackgroundDrawableId));
        }

        if (positiveBtnClickListener == null) {
            positiveBtn.setOnClickListener(view -> dialog.dismiss());
        } else {
            positiveBtn.setOnClickListener(view -> {
                positiveBtnClickListener.onClick(view);
                dialog.dismiss();
            });
        }

        cancelBtn.setText(negativeBtnTitle);
        if (negativeBtnTitleTextColor != 0) {
            cancelBtn.setTextColor(context.getColor(negativeBtnTitleTextColor));
        }
        if (negativeBtnBackgroundDrawableId != 0) {
            cancelBtn.setBackground(ContextCompat.getDrawable(context, negativeBtnBackgroundDrawableId));
        }

        if (negativeBtnClickListener == null) {
            cancelBtn.setOnClickListener(view -> dialog.dismiss());
        } else {
            cancelBtn.setOnClickListener(view -> {
                negativeBtnClickListener.onClick(view);
                dialog.dismiss();
            });
        }

        // No return value follows, so a dialog opened here can only be closed through its own
        // buttons.
        dialog.show();
    }

    /**
     * Dialog with two radio buttons under the body. Both button callbacks receive whether the
     * exitAndLogout radio button is checked at tap time. It returns nothing, so the buttons are
     * the only way to close it.
     */
    public void showType5Dialog(Context context, int iconId,
                                String title,
                                Spanned message1,
                                String positiveBtnTitle, @ColorRes int positiveBtnTitleTextColor, CheckedClickListener positiveBtnClickListener, @DrawableRes int positiveBtnBackgroundDrawableId,
                                String negativeBtnTitle, @ColorRes int negativeBtnTitleTextColor, CheckedClickListener negativeBtnClickListener, @DrawableRes int negativeBtnBackgroundDrawableId) {

        Dialog dialog = new Dialog(context);

        //Inflate dialog layout
        dialog.setContentView(R.layout.layout_type5_dialog);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        dialog.setCancelable(false);

        //Set values
        ImageView iconImageView = dialog.findViewById(R.id.icImgvw);
        if (iconId == 0) {
            iconImageView.setBackground(ContextCompat.getDrawable(context, R.drawable.ic_warning));
        } else {
            iconImageView.setImageDrawable(ContextCompat.getDrawable(context, iconId));
        }

        TextView titleTxtVw = dialog.findViewById(R.id.titleTxtVw);
        TextView bodyTxtVw1 = dialog.findViewById(R.id.bodyTxtVw1);
        RadioButton exitAndLogoutRb = dialog.findViewById(R.id.exitAndLogout);
        RadioButton exitWithoutLogoutRb = dialog.findViewById(R.id.exitWithoutLogout);

        // Each radio button turns bold when checked and back to normal when unchecked. This uses
        // the default typeface in that style, so it replaces any typeface the layout set on the
        // button.
        exitWithoutLogoutRb.setOnCheckedChangeListener((compoundButton, isChecked) -> {
            if(isChecked){
                exitWithoutLogoutRb.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            }else{
                exitWithoutLogoutRb.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
            }
        });
        exitAndLogoutRb.setOnCheckedChangeListener((compoundButton, isChecked) -> {
            if(isChecked){
                exitAndLogoutRb.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            }else{
                exitAndLogoutRb.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
            }
        });

        // Checked only after both listeners are attached, so this initial selection fires its
        // listener and the option starts out bold. Doing this before the listeners were set would
        // leave the preselected option in normal weight.
        exitAndLogoutRb.setChecked(true);

        titleTxtVw.setText(title);
        bodyTxtVw1.setText(message1);

        Button positiveBtn = dialog.findViewById(R.id.positiveBtn);
        Button cancelBtn = dialog.findViewById(R.id.negativeBtn);

        positiveBtn.setText(positiveBtnTitle);
        if (positiveBtnTitleTextColor != 0) {
            positiveBtn.setTextColor(context.getColor(positiveBtnTitleTextColor));
        }
        if (positiveBtnBackgroundDrawableId != 0) {
            positiveBtn.setBackground(ContextCompat.getDrawable(context, positiveBtnBackgroundDrawableId));
        }

        if (positiveBtnClickListener == null) {
            positiveBtn.setOnClickListener(view -> dialog.dismiss());
        } else {
            positiveBtn.setOnClickListener(view -> {
                // The boolean is read from exitAndLogoutRb when the tap happens: true means that
                // option is selected at that moment, false means it is not.
                positiveBtnClickListener.onClick(view, exitAndLogoutRb.isChecked());
                dialog.dismiss();
            });
        }

        cancelBtn.setText(negativeBtnTitle);
        if (negativeBtnTitleTextColor != 0) {
            cancelBtn.setTextColor(context.getColor(negativeBtnTitleTextColor));
        }
        if (negativeBtnBackgroundDrawableId != 0) {
            cancelBtn.setBackground(ContextCompat.getDrawable(context, negativeBtnBackgroundDrawableId));
        }

        if (negativeBtnClickListener == null) {
            cancelBtn.setOnClickListener(view -> dialog.dismiss());
        } else {
            cancelBtn.setOnClickListener(view -> {
                // The negative callback receives the same radio state, so the caller sees the
                // choice whichever button is pressed.
                negativeBtnClickListener.onClick(view, exitAndLogoutRb.isChecked());
                dialog.dismiss();
            });
        }

        dialog.show();
    }

    /**
     * Two-button dialog with a checkbox. Both callbacks get the checkbox state at tap time, so the
     * caller learns the user's choice whichever button is pressed. It returns the shown Dialog.
     */
    public Dialog showType7CheckboxDialog (Context context, int iconId,
                                           String title, String message,
                                           String checkboxText,
                                           String positiveBtnTitle, @ColorRes int positiveBtnTitleTextColor, CheckedClickListener positiveBtnClickListener, @DrawableRes int positiveBtnBackgroundDrawableId,
                                           String negativeBtnTitle, @ColorRes int negativeBtnTitleTextColor, CheckedClickListener negativeBtnClickListener, @DrawableRes int negativeBtnBackgroundDrawableId) {

        Dialog dialog = new Dialog(context);

        //Inflate dialog layout
        dialog.setContentView(R.layout.layout_type7_dialog);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        dialog.setCancelable(false);

        //Set values
        ImageView iconImageView = dialog.findViewById(R.id.icImgvw);
        if (iconId == 0) {
            iconImageView.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.exclamation_popup));
        } else {
            iconImageView.setImageDrawable(ContextCompat.getDrawable(context, iconId));
        }

        TextView titleTxtVw = dialog.findViewById(R.id.titleTxtVw);
        TextView bodyTxtVw = dialog.findViewById(R.id.bodyTxtVw);
        CheckBox checkBox = dialog.findViewById(R.id.checkbox);
        TextView checkboxTxtVw = dialog.findViewById(R.id.checkboxMsgTxtVw);
        Button positiveBtn = dialog.findViewById(R.id.positiveBtn);
        Button cancelBtn = dialog.findViewById(R.id.negativeBtn);

        titleTxtVw.setText(title);
        bodyTxtVw.setText(message);

        // A null checkboxText keeps whatever text the layout gives that label.
        if (checkboxText != null)
            checkboxTxtVw.setText(checkboxText);

        positiveBtn.setText(positiveBtnTitle);
        if (positiveBtnTitleTextColor != 0) {
            positiveBtn.setTextColor(context.getColor(positiveBtnTitleTextColor));
        }
        if (positiveBtnBackgroundDrawableId != 0) {
            positiveBtn.setBackground(ContextCompat.getDrawable(context, positiveBtnBackgroundDrawableId));
        }

        if (positiveBtnClickListener == null) {
            positiveBtn.setOnClickListener(view -> dialog.dismiss());
        } else {
            positiveBtn.setOnClickListener(view -> {
                // isChecked is read inside the lambda, so it reflects the box as the user left it,
                // not its state when the dialog was built.
                positiveBtnClickListener.onClick(view, checkBox.isChecked());
                dialog.dismiss();
            });
        }

        cancelBtn.setText(negativeBtnTitle);
        if (negativeBtnTitleTextColor != 0) {
            cancelBtn.setTextColor(context.getColor(negativeBtnTitleTextColor));
        }
        if (negativeBtnBackgroundDrawableId != 0) {
            cancelBtn.setBackground(ContextCompat.getDrawable(context, negativeBtnBackgroundDrawableId));
        }

        if (negativeBtnClickListener == null) {
            cancelBtn.setOnClickListener(view -> dialog.dismiss());
        } else {
            cancelBtn.setOnClickListener(view -> {
                // The negative path passes the same live checkbox state before dismissing.
                negativeBtnClickListener.onClick(view, checkBox.isChecked());
                dialog.dismiss();
            });
        }

        dialog.show();

        return dialog;
    }

    /**
     * One-button checkbox variant on the type-8 layout. Its views are typed directly as custom
     * widgets, so that layout must supply CustomTextView and CustomButton under these ids. The
     * CheckBox stays a plain CheckBox lookup.
     */
    public Dialog showType8CheckboxDialog (Context context, int iconId,
                                           String title, String message,
                                           String checkboxText,
                                           String positiveBtnTitle, @ColorRes int positiveBtnTitleTextColor, CheckedClickListener positiveBtnClickListener, @DrawableRes int positiveBtnBackgroundDrawableId) {

        Dialog dialog = new Dialog(context);

        //Inflate dialog layout
        dialog.setContentView(R.layout.layout_type8_dialog2);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        dialog.setCancelable(false);

        //Set values
        ImageView iconImageView = dialog.findViewById(R.id.icImgvw);
        if (iconId == 0) {
            iconImageView.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.exclamation_popup));
        } else {
            iconImageView.setImageDrawable(ContextCompat.getDrawable(context, iconId));
        }

        CustomTextView titleTxtVw = dialog.findViewById(R.id.titleTxtVw);
        CustomTextView bodyTxtVw = dialog.findViewById(R.id.bodyTxtVw);
        CheckBox checkBox = dialog.findViewById(R.id.checkbox);
        CustomTextView checkboxTxtVw = dialog.findViewById(R.id.checkboxMsgTxtVw);
        CustomButton positiveBtn = dialog.findViewById(R.id.positiveBtn);

        titleTxtVw.setText(title);
        bodyTxtVw.setText(message);

        // As in the type-7 dialog, null leaves the layout's label text in place.
        if (checkboxText != null)
            checkboxTxtVw.setText(checkboxText);

        positiveBtn.setText(positiveBtnTitle);
        if (positiveBtnTitleTextColor != 0) {
            positiveBtn.setTextColor(context.getColor(positiveBtnTitleTextColor));
        }
        if (positiveBtnBackgroundDrawableId != 0) {
            positiveBtn.setBackground(ContextCompat.getDrawable(context, positiveBtnBackgroundDrawableId));
        }

        if (positiveBtnClickListener == null) {
            positiveBtn.setOnClickListener(view -> dialog.dismiss());
        } else {
            positiveBtn.setOnClickListener(view -> {
                // The checkbox state is read when the single button is tapped and passed before
                // the dialog is dismissed.
                positiveBtnClickListener.onClick(view, checkBox.isChecked());
                dialog.dismiss();
            });
        }

        dialog.show();

        return dialog;
    }

    /**
     * Title, body and one button, with no icon. DialogStyle chooses the plain or app-level type-9
     * layout and the matching casts as in showType1Dialog; customFonts must not be null.
     */
    public Dialog showType9Dialog (Context context, String title, String message,
                                           String positiveBtnTitle, @ColorRes int positiveBtnTitleTextColor, View.OnClickListener positiveBtnClickListener, @DrawableRes int positiveBtnBackgroundDrawableId, DialogStyle customFonts) {

        Dialog dialog = new Dialog(context);

        //Inflate dialog layout
        if (customFonts.equals(DialogStyle.APP_LEVEL)){
            dialog.setContentView(R.layout.layout_type9_dialog_app_level_custom_widgets);
        }else {
            dialog.setContentView(R.layout.layout_type9_dialog);
        }
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        dialog.setCancelable(false);

        //Set values
        TextView titleTxtVw;
        TextView bodyTxtVw;
        Button positiveBtn;
        // The APP_LEVEL branch casts to the custom widgets, so it must match the layout chosen
        // above or a ClassCastException is thrown.
        if (customFonts.equals(DialogStyle.APP_LEVEL)){
            titleTxtVw = (CustomTextView) dialog.findViewById(R.id.titleTxtVw);
            bodyTxtVw = (CustomTextView) dialog.findViewById(R.id.bodyTxtVw);
            positiveBtn = (CustomButton) dialog.findViewById(R.id.positiveBtn);
        }else {
            titleTxtVw = dialog.findViewById(R.id.titleTxtVw);
            bodyTxtVw = dialog.findViewById(R.id.bodyTxtVw);
            positiveBtn = dialog.findViewById(R.id.positiveBtn);
        }

        titleTxtVw.setText(title);
        bodyTxtVw.setText(message);


        positiveBtn.setText(positiveBtnTitle);
        if (positiveBtnTitleTextColor != 0) {
            positiveBtn.setTextColor(context.getColor(positiveBtnTitleTextColor));
        }
        if (positiveBtnBackgroundDrawableId != 0) {
            positiveBtn.setBackground(ContextCompat.getDrawable(context, positiveBtnBackgroundDrawableId));
        }

        // A null listener gives a dismiss-only button; otherwise the callback runs and then the
        // dialog closes.
        if (positiveBtnClickListener == null) {
            positiveBtn.setOnClickListener(view -> dialog.dismiss());
        } else {
            positiveBtn.setOnClickListener(view -> {
                positiveBtnClickListener.onClick(view);
                dialog.dismiss();
            });
        }

        dialog.show();

        return dialog;
    }
}
