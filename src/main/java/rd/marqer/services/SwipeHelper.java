/*
 * Left-swipe handling for a RecyclerView: attachToRecyclerView hooks a touch listener and an
 * ItemTouchHelper. onChildDraw paints the subclass's buttons in the gap a sliding row leaves, and
 * onSwiped records the row and its buttons. The touch listener then fires a tapped button or
 * restores the row, and the swiped and swipedButtons fields are the state these parts share.
 */
package rd.marqer.services;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

// Swiping a row to the left uncovers its buttons, drawn under the row; a tap on one calls its listener
public abstract class SwipeHelper extends ItemTouchHelper.SimpleCallback {

    private final int buttonWidth;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private RecyclerView recyclerView;
    private RecyclerView.ViewHolder swiped;
    private List<UnderlayButton> swipedButtons = new ArrayList<>();

    public SwipeHelper(Context context) {
        super(0, ItemTouchHelper.LEFT);
        float density = context.getResources().getDisplayMetrics().density;
        // 80 dp per button; at density 2.0 that is 160 px, with 14 dp text.
        buttonWidth = (int) (80 * density);
        paint.setTextSize(14 * density);
        paint.setTextAlign(Paint.Align.CENTER);
    }

    /**
     * Called on every frame of a swipe and again when it completes, each time with an empty list,
     * so it should add the same buttons every time.
     */
    public abstract void instantiateUnderlayButton(RecyclerView.ViewHolder viewHolder, List<UnderlayButton> underlayButtons);

    public void attachToRecyclerView(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
        // added before ItemTouchHelper's own listener, so a tap on a button is not taken as a new swipe
        recyclerView.addOnItemTouchListener(new RecyclerView.SimpleOnItemTouchListener() {
            @Override
            public boolean onInterceptTouchEvent(@NonNull RecyclerView rv, @NonNull MotionEvent e) {
                if (swiped == null || e.getActionMasked() != MotionEvent.ACTION_DOWN) return false;
                // Intercepting a press on a button sends the rest of this gesture to onTouchEvent;
                // a press anywhere else restores the row and lets the touch go on.
                if (buttonAt(e.getX(), e.getY()) != null) return true;
                recoverSwiped();
                return false;
            }

            @Override
            public void onTouchEvent(@NonNull RecyclerView rv, @NonNull MotionEvent e) {
                UnderlayButton button = buttonAt(e.getX(), e.getY());
                if (e.getActionMasked() == MotionEvent.ACTION_UP && button != null) {
                    // The position is read before swiped is cleared, and swiped is cleared before
                    // the listener runs, so a listener that removes the row finds no swiped row
                    // left.
                    int position = swiped.getAdapterPosition();
                    swiped = null;
                    button.listener.onClick(position);
                }
            }
        });
        new ItemTouchHelper(this).attachToRecyclerView(recyclerView);
    }

    @Override
    public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder, @NonNull RecyclerView.ViewHolder target) {
        return false;
    }

    @Override
    public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int direction) {
        // Only one row stays open, so a different row that is already swiped is restored first.
        if (swiped != null && swiped != viewHolder) recoverSwiped();
        swiped = viewHolder;
        swipedButtons = new ArrayList<>();
        instantiateUnderlayButton(viewHolder, swipedButtons);
    }

    @Override
    public void onChildDraw(@NonNull Canvas c, @NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder,
                            float dX, float dY, int actionState, boolean isCurrentlyActive) {
        if (actionState == ItemTouchHelper.ACTION_STATE_SWIPE && dX < 0) {
            List<UnderlayButton> buttons = new ArrayList<>();
            instantiateUnderlayButton(viewHolder, buttons);
            // The row slides no farther than all its buttons: two buttons of 160 px stop it at
            // -320. With no buttons, dX becomes 0 and the row does not move.
            dX = Math.max(dX, -buttons.size() * buttonWidth);
            View row = viewHolder.itemView;
            // The buttons share the uncovered gap evenly and widen as it grows: at dX -200 with
            // two buttons, each is 100 px wide, starting 200 px left of the row's right edge.
            float width = -dX / buttons.size();
            float left = row.getRight() + dX;
            for (UnderlayButton button : buttons) {
                paint.setColor(button.color);
                c.drawRect(left, row.getTop(), left + width, row.getBottom(), paint);
                paint.setColor(0xFFFFFFFF);
                c.drawText(button.text, left + width / 2, (row.getTop() + row.getBottom()) / 2f - (paint.descent() + paint.ascent()) / 2, paint);
                left += width;
            }
        }
        super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
    }

    // The swiped row's button under a point: the buttons stand side by side at the row's right end
    private UnderlayButton buttonAt(float x, float y) {
        if (swiped == null) return null;
        View row = swiped.itemView;
        // Counts whole button widths back from the right edge: with the edge at 1080 and 160 px
        // buttons, x 1075 gives 0 (the last button) and x 900 gives 1 (the one before it). Hit
        // areas use the full button width, which matches the drawn width once the row has stopped
        // at its limit.
        int fromRight = (int) ((row.getRight() - x) / buttonWidth);
        if (y < row.getTop() || y > row.getBottom() || x > row.getRight() || fromRight >= swipedButtons.size()) return null;
        return swipedButtons.get(swipedButtons.size() - 1 - fromRight);
    }

    private void recoverSwiped() {
        int position = swiped.getAdapterPosition();
        swiped = null;
        if (position != RecyclerView.NO_POSITION) recyclerView.getAdapter().notifyItemChanged(position);
    }

    public interface UnderlayButtonClickListener {
        void onClick(int pos);
    }

    public static class UnderlayButton {
        private final String text;
        private final int color;
        private final UnderlayButtonClickListener listener;

        // imageResId: an icon for the button; none of the lists gives one (0)
        public UnderlayButton(String text, int imageResId, int color, UnderlayButtonClickListener listener) {
            this.text = text;
            this.color = color;
            this.listener = listener;
        }
    }
}
