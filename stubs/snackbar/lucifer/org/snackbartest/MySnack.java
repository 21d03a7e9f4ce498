// Stand-in for a small snackbar helper library that no registry here serves: a builder over the
// design library's Snackbar, with text colour and size, background colour, an icon and a duration.
package lucifer.org.snackbartest;

import android.graphics.Color;
import android.support.design.widget.Snackbar;
import android.view.View;
import android.widget.TextView;

public class MySnack {

    public static class SnackBuilder {

        private final View view;
        private String text = "", textColor = "#ffffff", bgColor = "#323232";
        private float textSize = 14;
        private Icon icon;
        private int seconds = 2;

        public SnackBuilder(View view) {
            this.view = view;
        }

        public SnackBuilder setText(String text) {
            this.text = text;
            return this;
        }

        public SnackBuilder setTextColor(String textColor) {
            this.textColor = textColor;
            return this;
        }

        public SnackBuilder setTextSize(float textSize) {
            this.textSize = textSize;
            return this;
        }

        public SnackBuilder setBgColor(String bgColor) {
            this.bgColor = bgColor;
            return this;
        }

        public SnackBuilder setIcon(Icon icon) {
            this.icon = icon;
            return this;
        }

        public SnackBuilder setDurationInSeconds(int seconds) {
            this.seconds = seconds;
            return this;
        }

        /** Shows the snackbar and returns it. */
        public Snackbar build() {
            Snackbar snackbar = Snackbar.make(view, text, seconds * 1000);
            View layout = snackbar.getView();
            layout.setBackgroundColor(Color.parseColor(bgColor));
            TextView textView = layout.findViewById(android.support.design.R.id.snackbar_text);
            textView.setTextColor(Color.parseColor(textColor));
            textView.setTextSize(textSize);
            if (icon != null) {
                textView.setCompoundDrawablesWithIntrinsicBounds(icon.drawable, 0, 0, 0);
                textView.setCompoundDrawablePadding(16);
            }
            snackbar.show();
            return snackbar;
        }
    }
}
