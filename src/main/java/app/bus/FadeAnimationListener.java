/*
 * When the animation it listens to ends, sets the TextView's text from the stored HTML string and
 * starts the fade-in animation; StopTimesAdapter uses it to swap a row's details text for the
 * version without minute counts.
 */
package app.bus;

import android.text.Html;
import android.view.animation.Animation;
import android.widget.TextView;

public class FadeAnimationListener implements Animation.AnimationListener {
    public final TextView textView;
    public final String text;
    public final Animation fadeIn;

    public FadeAnimationListener(StopTimesAdapter stopTimesAdapter, TextView textView, String text, Animation fadeIn) {
        this.textView = textView;
        this.text = text;
        this.fadeIn = fadeIn;
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        this.textView.setText(Html.fromHtml(this.text));
        this.textView.startAnimation(this.fadeIn);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }

    @Override
    public void onAnimationStart(Animation animation) {

    }
}
