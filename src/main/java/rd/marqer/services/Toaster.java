/*
 * Shows long toasts at the top centre of the screen, either plain or with a custom danger or
 * success layout whose text view receives the message.
 */
package rd.marqer.services;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import rd.marqer.App;
import rd.marqer.R;

public class Toaster {

    public static void show(Context context, String message) {
        Toast toast = Toast.makeText(context, message, Toast.LENGTH_LONG);
        // Zero x and y offsets keep the toast at the very top, centred horizontally.
        toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 0);
        toast.show();
    }

    public static void showDanger(Context context, String message) {
        // Inflated with a null parent because the view becomes the toast's own view.
        View layout = LayoutInflater.from(context).inflate(R.layout.toaster_danger, null);
        TextView text = layout.findViewById(R.id.toaster_danger_text);
        text.setText(message);

        // makeText sets the duration and position, and setView then replaces its default view with
        // the inflated layout.
        Toast toast = Toast.makeText(context, message, Toast.LENGTH_LONG);
        toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 0);
        toast.setView(layout);
        toast.show();
    }

    public static void showSuccess(Context context, String message) {
        View layout = LayoutInflater.from(context)
                .inflate(R.layout.toaster_success, null);
        TextView text = layout.findViewById(R.id.toaster_success_text);

        text.setText(message);

        Toast toast = Toast.makeText(context, message, Toast.LENGTH_LONG);
        toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 0);
        toast.setView(layout);
        toast.show();
    }

    /**
     * Works the same as the context variant but uses App.applicationContext, for callers without a
     * context; that field must be set before this is called.
     */
    public static void showSuccess(String message) {

        Context context = App.applicationContext;
        View layout = LayoutInflater.from(context)
                .inflate(R.layout.toaster_success, null);
        TextView text = layout.findViewById(R.id.toaster_success_text);

        text.setText(message);

        Toast toast = Toast.makeText(context, message, Toast.LENGTH_LONG);
        toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 0);
        toast.setView(layout);
        toast.show();
    }

}
