// Stand-in for the icons of a small snackbar helper library that no registry here serves: each
// names a framework drawable shown beside the text.
package lucifer.org.snackbartest;

public enum Icon {
    ERROR(android.R.drawable.ic_delete),
    SUCCESS(android.R.drawable.checkbox_on_background),
    WARNING(android.R.drawable.ic_dialog_alert);

    final int drawable;

    Icon(int drawable) {
        this.drawable = drawable;
    }
}
