package app.ui;

import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.Region;
import android.graphics.drawable.Drawable;

import androidx.core.graphics.drawable.DrawableCompat;

// Drawable that forwards drawing, state and callbacks to a wrapped drawable.
public class DrawableWrapper extends Drawable implements Drawable.Callback {
  public DrawableWrapper(Drawable dr) {
    // A drawable has one callback, so this wrapper registers as the wrapped drawable's callback to
    // relay its invalidation and scheduling requests. A null dr is accepted, but most methods
    // dereference wrapped and throw until it is set.
    if (wrapped != null) {
      wrapped.setCallback(null);
    }
    wrapped = dr;
    if (dr != null) {
      dr.setCallback(this);
    }
  }

  @Override
  public void draw(Canvas canvas) {
    wrapped.draw(canvas);
  }

  @Override
  public final int getChangingConfigurations() {
    return wrapped.getChangingConfigurations();
  }

  @Override
  public final Drawable getCurrent() {
    // Returns the wrapped drawable's current frame, not this wrapper.
    return wrapped.getCurrent();
  }

  @Override
  public final int getIntrinsicHeight() {
    return wrapped.getIntrinsicHeight();
  }

  @Override
  public final int getIntrinsicWidth() {
    return wrapped.getIntrinsicWidth();
  }

  @Override
  public final int getMinimumHeight() {
    return wrapped.getMinimumHeight();
  }

  @Override
  public final int getMinimumWidth() {
    return wrapped.getMinimumWidth();
  }

  @Override
  public final int getOpacity() {
    return wrapped.getOpacity();
  }

  @Override
  public final boolean getPadding(Rect padding) {
    return wrapped.getPadding(padding);
  }

  @Override
  public final int[] getState() {
    return wrapped.getState();
  }

  @Override
  public final Region getTransparentRegion() {
    return wrapped.getTransparentRegion();
  }

  @Override
  public final boolean isAutoMirrored() {
    return DrawableCompat.isAutoMirrored(wrapped);
  }

  @Override
  public final boolean isStateful() {
    return wrapped.isStateful();
  }

  @Override
  public final void jumpToCurrentState() {
    wrapped.jumpToCurrentState();
  }

  @Override
  public final void onBoundsChange(Rect bounds) {
    // Bounds are copied to the wrapped drawable so it draws in the same rectangle as the wrapper.
    wrapped.setBounds(bounds);
  }

  @Override
  public final boolean onLevelChange(int level) {
    // Returning the wrapped result makes the wrapper invalidate only when the wrapped level change
    // mattered.
    return wrapped.setLevel(level);
  }

  @Override
  public final void setAlpha(int alpha) {
    wrapped.setAlpha(alpha);
  }

  @Override
  public final void setAutoMirrored(boolean mirrored) {
    DrawableCompat.setAutoMirrored(wrapped, mirrored);
  }

  @Override
  public final void setChangingConfigurations(int configs) {
    wrapped.setChangingConfigurations(configs);
  }

  @Override
  public final void setColorFilter(ColorFilter colorFilter) {
    wrapped.setColorFilter(colorFilter);
  }

  @Override
  public final void setDither(boolean dither) {
    wrapped.setDither(dither);
  }

  @Override
  public final void setFilterBitmap(boolean filter) {
    wrapped.setFilterBitmap(filter);
  }

  @Override
  public void setHotspot(float x, float y) {
    DrawableCompat.setHotspot(wrapped, x, y);
  }

  @Override
  public void setHotspotBounds(int left, int top, int right, int bottom) {
    DrawableCompat.setHotspotBounds(wrapped, left, top, right, bottom);
  }

  @Override
  public boolean setState(int[] stateSet) {
    return wrapped.setState(stateSet);
  }

  @Override
  public boolean setVisible(boolean visible, boolean restart) {
    return super.setVisible(visible, restart) || wrapped.setVisible(visible, restart);
  }

  @Override
  public final void setTint(int tintColor) {
    DrawableCompat.setTint(wrapped, tintColor);
  }

  @Override
  public final void setTintList(ColorStateList tint) {
    DrawableCompat.setTintList(wrapped, tint);
  }

  @Override
  public final void setTintMode(PorterDuff.Mode tintMode) {
    DrawableCompat.setTintMode(wrapped, tintMode);
  }

  @Override
  public final void invalidateDrawable(Drawable who) {
    // The source drawable is ignored; invalidating this wrapper makes its host redraw the wrapped
    // content.
    invalidateSelf();
  }

  @Override
  public final void scheduleDrawable(Drawable who, Runnable what, long dt) {
    // Scheduling goes through this wrapper's own callback, since the host knows only the wrapper.
    scheduleSelf(what, dt);
  }

  @Override
  public final void unscheduleDrawable(Drawable who, Runnable what) {
    unscheduleSelf(what);
  }

  /**
   * Assigning this field directly skips the callback registration done in the constructor.
   */
  public Drawable wrapped;
}
