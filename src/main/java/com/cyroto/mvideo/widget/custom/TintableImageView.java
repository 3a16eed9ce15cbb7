/*
 * An image view that tints its drawable from a color state list in the TintableImageView
 * styleable, and reapplies the color for the current drawable state whenever that state changes
 * and the list is stateful. The one-argument constructor reads no attributes, so that view stays
 * untinted until setColorFilter(ColorStateList) is called.
 */
package com.cyroto.mvideo.widget.custom;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

import com.cyroto.mvideo.R;

public class TintableImageView extends AppCompatImageView {

    private ColorStateList tintList;

    public TintableImageView(Context context) {
        super(context);
    }

    public TintableImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(context, attrs, 0);
    }

    public TintableImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttributes(context, attrs, defStyleAttr);
    }

    private void initAttributes(Context context, AttributeSet attrs, int defStyle) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.TintableImageView, defStyle, 0);
        // Index 0 is the first attribute of the styleable; when it is absent the list is null and
        // no tint is applied.
        this.tintList = typedArray.getColorStateList(0);
        typedArray.recycle();
        // The first drawableStateChanged ran in the super constructor, before the list was read.
        if (this.tintList != null) {
            this.applyTint();
        }
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();

        // A list that is not stateful gives one color for every state, so the tint applied at
        // construction is left as is.
        if (this.tintList != null && this.tintList.isStateful()) {
            this.applyTint();
        }
    }

    public void setColorFilter(ColorStateList colors) {
        this.tintList = colors;
        // colors must not be null, since it is dereferenced at once; 0 is used when no state in
        // the list matches.
        super.setColorFilter(this.tintList.getColorForState(this.getDrawableState(), 0));
    }

    private void applyTint() {
        // This calls the int overload of setColorFilter, so tintList itself is left unchanged.
        this.setColorFilter(this.tintList.getColorForState(this.getDrawableState(), 0));
    }
}
