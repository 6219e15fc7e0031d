/*
 * Stand-in for the rating dialog library com.stepstone.apprating, which no registry serves:
 * a small working replacement with only the members that this app calls. The dialog shows
 * a title, a description, five stars with the note of the chosen one, a comment field and
 * three buttons that report to the activity's RatingDialogListener.
 */
package com.stepstone.apprating;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.support.v4.content.ContextCompat;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.stepstone.apprating.listener.RatingDialogListener;

import java.util.List;

public class AppRatingDialog {

    protected AlertDialog mDialog;

    protected AppRatingDialog(AlertDialog dialog) {
        mDialog = dialog;
    }

    public void show() {
        mDialog.show();
    }

    public static class Builder {

        private int mPositiveText, mNegativeText, mNeutralText;
        private int mTitle, mDescription, mDefaultComment, mHint;
        private int mStarColor, mNoteColor, mTitleColor, mDescriptionColor;
        private int mHintColor, mCommentColor, mCommentBackground, mWindowAnimation;
        private List<String> mNotes;
        private int mDefaultRating;

        public Builder setPositiveButtonText(int text) { mPositiveText = text; return this; }
        public Builder setNegativeButtonText(int text) { mNegativeText = text; return this; }
        public Builder setNeutralButtonText(int text) { mNeutralText = text; return this; }
        public Builder setNoteDescriptions(List<String> notes) { mNotes = notes; return this; }
        public Builder setDefaultRating(int rating) { mDefaultRating = rating; return this; }
        public Builder setTitle(int title) { mTitle = title; return this; }
        public Builder setDescription(int description) { mDescription = description; return this; }
        public Builder setDefaultComment(int comment) { mDefaultComment = comment; return this; }
        public Builder setStarColor(int color) { mStarColor = color; return this; }
        public Builder setNoteDescriptionTextColor(int color) { mNoteColor = color; return this; }
        public Builder setTitleTextColor(int color) { mTitleColor = color; return this; }
        public Builder setDescriptionTextColor(int color) { mDescriptionColor = color; return this; }
        public Builder setHint(int hint) { mHint = hint; return this; }
        public Builder setHintTextColor(int color) { mHintColor = color; return this; }
        public Builder setCommentTextColor(int color) { mCommentColor = color; return this; }
        public Builder setCommentBackgroundColor(int color) { mCommentBackground = color; return this; }
        public Builder setWindowAnimation(int style) { mWindowAnimation = style; return this; }

        public AppRatingDialog create(Activity activity) {
            final RatingDialogListener listener = (RatingDialogListener) activity;
            LinearLayout layout = new LinearLayout(activity);
            layout.setOrientation(LinearLayout.VERTICAL);
            layout.setPadding(24, 24, 24, 0);

            TextView title = new TextView(activity);
            title.setText(mTitle);
            title.setTextSize(20);
            title.setTextColor(ContextCompat.getColor(activity, mTitleColor));
            layout.addView(title);

            TextView description = new TextView(activity);
            description.setText(mDescription);
            description.setTextColor(ContextCompat.getColor(activity, mDescriptionColor));
            layout.addView(description);

            final RatingBar stars = new RatingBar(activity);
            stars.setNumStars(5);
            stars.setStepSize(1);
            stars.setRating(mDefaultRating);
            stars.setProgressTintList(ColorStateList.valueOf(
                    ContextCompat.getColor(activity, mStarColor)));
            LinearLayout.LayoutParams wrap = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            layout.addView(stars, wrap);

            final TextView note = new TextView(activity);
            note.setText(mNotes.get(mDefaultRating - 1));
            note.setTextColor(ContextCompat.getColor(activity, mNoteColor));
            layout.addView(note);
            stars.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
                @Override
                public void onRatingChanged(RatingBar bar, float rating, boolean fromUser) {
                    note.setText(mNotes.get(Math.max(1, (int) rating) - 1));
                }
            });

            final EditText comment = new EditText(activity);
            comment.setText(mDefaultComment);
            comment.setHint(mHint);
            comment.setHintTextColor(ContextCompat.getColor(activity, mHintColor));
            comment.setTextColor(ContextCompat.getColor(activity, mCommentColor));
            comment.setBackgroundColor(ContextCompat.getColor(activity, mCommentBackground));
            layout.addView(comment);

            AlertDialog dialog = new AlertDialog.Builder(activity)
                    .setView(layout)
                    .setPositiveButton(mPositiveText, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface d, int which) {
                            listener.onPositiveButtonClicked((int) stars.getRating(),
                                    comment.getText().toString());
                        }
                    })
                    .setNegativeButton(mNegativeText, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface d, int which) {
                            listener.onNegativeButtonClicked();
                        }
                    })
                    .setNeutralButton(mNeutralText, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface d, int which) {
                            listener.onNeutralButtonClicked();
                        }
                    })
                    .create();
            dialog.getWindow().setWindowAnimations(mWindowAnimation);
            return new AppRatingDialog(dialog);
        }
    }
}
