/*
 * A square floating button for one of four step directions, whose icon and word are chosen by the
 * direction code. It keeps the direction and the key-move handler its creator passes in. Clicks go
 * to a ButtonClickListener built around this view. The reported width and height both come from
 * one dimension resource.
 */
package app.floatview;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.miracletek.game.R;

public final class StepMoveView extends LinearLayout {

    public final Context context;
    public final Handler handler;
    public final int direction;

    public StepMoveView(Context context, final int direction, CurrentConfigView.KeyMoveHandler handler) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.floatview_step_move, this);
        this.context = context;
        ImageView imageView = findViewById(R.id.direction);
        TextView word = findViewById(R.id.direction_word);
        this.direction = direction;
        this.handler = handler;
        // Codes 0 to 3 mean up, down, left and right. Any other code leaves the layout's default
        // icon and text unchanged.
        switch (direction) {
            case 0:
                imageView.setImageResource(R.drawable.step_move_up);
                word.setText(R.string.step_move_up_word);
                break;
            case 1:
                imageView.setImageResource(R.drawable.step_move_down);
                word.setText(R.string.step_move_down_word);
                break;
            case 2:
                imageView.setImageResource(R.drawable.step_move_left);
                word.setText(R.string.step_move_left_word);
                break;
            case 3:
                imageView.setImageResource(R.drawable.step_move_right);
                word.setText(R.string.step_move_right_word);
                break;
        }
        // During construction the view has no parent, so getRootView() returns this view itself.
        getRootView().setOnClickListener(new ButtonClickListener(this));
    }

    @Override
    public final void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    public final void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    /**
     * Width and height read the same dimension, which keeps the button square.
     */
    public int getViewHeight() {
        return context.getResources().getDimensionPixelOffset(R.dimen.step_move_size);
    }

    public int getViewWidth() {
        return context.getResources().getDimensionPixelOffset(R.dimen.step_move_size);
    }
}
