package net.quaritor.snap.utils;

import android.app.Dialog;
import android.content.Context;
import android.text.Spanned;
import android.view.View;

import com.google.inject.ImplementedBy;

import dialogs.DialogStyle;

/**
 * The app's dialogs as screens hold them; DialogHelper builds them. The default methods are the
 * other names callers use for the same dialogs.
 */
@ImplementedBy(DialogHelper.class)
public interface DialogFactory {

    /** Told which button was pressed and whether the dialog's check box was ticked then. */
    interface OnCheckboxDialogClickListener extends DialogHelper.CheckedClickListener {
    }

    Dialog showType1Dialog(Context context, int iconId, String title, String message,
                           String positiveBtnTitle, int positiveBtnTitleTextColor, View.OnClickListener positiveBtnClickListener, int positiveBtnBackgroundDrawableId,
                           String negativeBtnTitle, int negativeBtnTitleTextColor, View.OnClickListener negativeBtnClickListener, int negativeBtnBackgroundDrawableId,
                           DialogStyle customFonts);

    Dialog showType1SpannedDialog(Context context, int iconId, String title, Spanned message,
                                  String positiveBtnTitle, int positiveBtnTitleTextColor, View.OnClickListener positiveBtnClickListener, int positiveBtnBackgroundDrawableId,
                                  String negativeBtnTitle, int negativeBtnTitleTextColor, View.OnClickListener negativeBtnClickListener, int negativeBtnBackgroundDrawableId);

    Dialog showType2Dialog(Context context, int iconId, String title, String message,
                           String positiveBtnTitle, int positiveBtnTitleTextColor, View.OnClickListener positiveBtnClickListener, int positiveBtnBackgroundDrawableId,
                           DialogStyle customFonts);

    Dialog showType2DialogStyled(Context context, int iconId, String title, String message,
                                 String positiveBtnTitle, int positiveBtnTitleTextColor, View.OnClickListener positiveBtnClickListener, int positiveBtnBackgroundDrawableId,
                                 DialogStyle customFonts);

    Dialog showType2WithoutButtonDialog(Context context, int iconId, String title, String message, DialogStyle customFonts);

    Dialog showType3Dialog(Context context, String message1, Spanned message2,
                           String positiveBtnTitle, int positiveBtnTitleTextColor, View.OnClickListener positiveBtnClickListener, int positiveBtnBackgroundDrawableId,
                           String negativeBtnTitle, int negativeBtnTitleTextColor, View.OnClickListener negativeBtnClickListener, int negativeBtnBackgroundDrawableId);

    void showType4Dialog(Context context, int iconId, String title, String message1, Spanned message2,
                         String positiveBtnTitle, int positiveBtnTitleTextColor, View.OnClickListener positiveBtnClickListener, int positiveBtnBackgroundDrawableId,
                         String negativeBtnTitle, int negativeBtnTitleTextColor, View.OnClickListener negativeBtnClickListener, int negativeBtnBackgroundDrawableId);

    Dialog showType7CheckboxDialog(Context context, int iconId, String title, String message, String checkboxText,
                                   String positiveBtnTitle, int positiveBtnTitleTextColor, DialogHelper.CheckedClickListener positiveBtnClickListener, int positiveBtnBackgroundDrawableId,
                                   String negativeBtnTitle, int negativeBtnTitleTextColor, DialogHelper.CheckedClickListener negativeBtnClickListener, int negativeBtnBackgroundDrawableId);

    Dialog showType9Dialog(Context context, String title, String message,
                           String positiveBtnTitle, int positiveBtnTitleTextColor, View.OnClickListener positiveBtnClickListener, int positiveBtnBackgroundDrawableId,
                           DialogStyle customFonts);

    default Dialog showSingleButtonDialog(Context context, int iconId, String title, String message,
                                          String positiveBtnTitle, int positiveBtnTitleTextColor, View.OnClickListener positiveBtnClickListener, int positiveBtnBackgroundDrawableId,
                                          DialogStyle customFonts) {
        return showType2Dialog(context, iconId, title, message, positiveBtnTitle, positiveBtnTitleTextColor, positiveBtnClickListener, positiveBtnBackgroundDrawableId, customFonts);
    }

    default Dialog showNoButtonDialog(Context context, int iconId, String title, String message, DialogStyle customFonts) {
        return showType2WithoutButtonDialog(context, iconId, title, message, customFonts);
    }

    default Dialog showTwoButtonDialog(Context context, int iconId, String title, String message,
                                       String positiveBtnTitle, int positiveBtnTitleTextColor, View.OnClickListener positiveBtnClickListener, int positiveBtnBackgroundDrawableId,
                                       String negativeBtnTitle, int negativeBtnTitleTextColor, View.OnClickListener negativeBtnClickListener, int negativeBtnBackgroundDrawableId,
                                       DialogStyle customFonts) {
        return showType1Dialog(context, iconId, title, message, positiveBtnTitle, positiveBtnTitleTextColor, positiveBtnClickListener, positiveBtnBackgroundDrawableId,
                negativeBtnTitle, negativeBtnTitleTextColor, negativeBtnClickListener, negativeBtnBackgroundDrawableId, customFonts);
    }

    default Dialog showTwoButtonDialog(Context context, int iconId, String title, Spanned message,
                                       String positiveBtnTitle, int positiveBtnTitleTextColor, View.OnClickListener positiveBtnClickListener, int positiveBtnBackgroundDrawableId,
                                       String negativeBtnTitle, int negativeBtnTitleTextColor, View.OnClickListener negativeBtnClickListener, int negativeBtnBackgroundDrawableId) {
        return showType1SpannedDialog(context, iconId, title, message, positiveBtnTitle, positiveBtnTitleTextColor, positiveBtnClickListener, positiveBtnBackgroundDrawableId,
                negativeBtnTitle, negativeBtnTitleTextColor, negativeBtnClickListener, negativeBtnBackgroundDrawableId);
    }

    default Dialog showStyledTwoButtonDialog(Context context, int iconId, String title, String message,
                                             String positiveBtnTitle, int positiveBtnTitleTextColor, View.OnClickListener positiveBtnClickListener, int positiveBtnBackgroundDrawableId,
                                             String negativeBtnTitle, int negativeBtnTitleTextColor, View.OnClickListener negativeBtnClickListener, int negativeBtnBackgroundDrawableId,
                                             DialogStyle customFonts) {
        return showType1Dialog(context, iconId, title, message, positiveBtnTitle, positiveBtnTitleTextColor, positiveBtnClickListener, positiveBtnBackgroundDrawableId,
                negativeBtnTitle, negativeBtnTitleTextColor, negativeBtnClickListener, negativeBtnBackgroundDrawableId, customFonts);
    }

    default Dialog showCheckboxDialog(Context context, int iconId, String title, String message, String checkboxText,
                                      String positiveBtnTitle, int positiveBtnTitleTextColor, DialogHelper.CheckedClickListener positiveBtnClickListener, int positiveBtnBackgroundDrawableId,
                                      String negativeBtnTitle, int negativeBtnTitleTextColor, DialogHelper.CheckedClickListener negativeBtnClickListener, int negativeBtnBackgroundDrawableId) {
        return showType7CheckboxDialog(context, iconId, title, message, checkboxText, positiveBtnTitle, positiveBtnTitleTextColor, positiveBtnClickListener, positiveBtnBackgroundDrawableId,
                negativeBtnTitle, negativeBtnTitleTextColor, negativeBtnClickListener, negativeBtnBackgroundDrawableId);
    }
}
