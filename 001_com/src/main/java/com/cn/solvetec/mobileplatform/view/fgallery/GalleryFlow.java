package com.cn.solvetec.mobileplatform.view.fgallery;

import android.content.Context;
import android.graphics.Camera;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Transformation;
import android.widget.Gallery;
import android.widget.ImageView;

/**
 * Gallery to achieve flow of images.It is built with Gallery, and is added
 * Camera animation.
 * @see Gallery
 */
public class GalleryFlow extends Gallery {

    /** Camera animating 3D views*/
    private Camera camera = new Camera();
    /** The maximum angle that the image will be rotated during animation.*/
    private int maxRotationAngle = 60;
    /**
     * Z axis distance for the image when getChildStaticTransformation(View, Transformation) is called.
     * */
    private int maxZoom = -120;
    /** Centre X coordinate of the coverflow.*/
    private int centerX;

    public GalleryFlow(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Without this, Gallery never calls getChildStaticTransformation, so children would be
        // drawn without rotation.
        setStaticTransformationsEnabled(true);
    }

    public GalleryFlow(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Same as the two-argument constructor, so children are transformed whichever constructor
        // inflates the view.
        setStaticTransformationsEnabled(true);
    }

    /**
     * Centre X Calculation of the view that is transmitted as a parameter.
     * @param v View
     * @return CentreX
     */
    private static int getViewCenter(View v) {
        return v.getLeft() + v.getWidth()/2;
    }

    /**
     * Gallery Image Animation.
     *
     * @see Camera
     * @param v View camera
     * @param t Transformation
     * @param rotationAngle Rotation degrees
     */
    private void applyFlowTransform(ImageView v, Transformation t, int rotationAngle) {
        camera.save();
        final Matrix matrix = t.getMatrix();
        int imgHeight = v.getLayoutParams().height;
        int imgWidth = v.getLayoutParams().width;
        final int rotation = Math.abs(rotationAngle);
        camera.translate(0.0f, 0.0f, 100.0f);
        
        // Z as a function of the image coordinates are displaced.
        if (rotation < maxRotationAngle) {
            // Z offset grows toward zero as the angle grows. For example, rotation 20 gives -120 +
            // 30 = -90. At or beyond maxRotationAngle only the fixed 100 applies.
            float zoomAmount = (float) (maxZoom +(rotation * 1.5));
            camera.translate(0.0f, 0.0f, zoomAmount);
        }
        camera.rotateY(rotationAngle);
        camera.getMatrix(matrix);
        // Moving the pivot to the image middle makes the Y rotation turn about the image centre,
        // not its left edge. The pivot comes from the layout params, so children need explicit
        // pixel sizes.
        matrix.preTranslate(-(imgWidth/2), -(imgHeight/2));
        matrix.postTranslate(imgWidth/2, imgHeight/2);
        camera.restore();
    }
    
    /**
     * Calculate Centre on the Coverflow control. *
     * Apply according to the padding control.
     * @return X Coverflow Centre coordinates
     */
    private int getCenterOfCoverflow() {
        // Centre of the content area: width 480 with padding 20 and 40 gives 420/2 + 20 = 230.
        return (getWidth() - getPaddingLeft() - getPaddingRight())/2 + getPaddingLeft();
    }

    @Override
    protected boolean getChildStaticTransformation(View child, Transformation t) {
        final int childCenter = getViewCenter(child);
        final int childWidth = child.getWidth();
        int rotationAngle = 0;
        t.clear();
        t.setTransformationType(Transformation.TYPE_MATRIX);
        if (childCenter == centerX) {
            // Every child must be an ImageView, or this cast throws ClassCastException.
            applyFlowTransform((ImageView)child, t, rotationAngle);
        } else {
            // The angle scales with the distance from centre in child widths. For example, centerX
            // 240, child centre 140 and width 200 give 100/200 * 60 = 30 degrees. Children left of
            // centre get positive angles.
            rotationAngle = (int) (((float)(centerX - childCenter)/ childWidth) * maxRotationAngle);
            if (Math.abs(rotationAngle) > maxRotationAngle) {
                // Clamp so children far from the centre never turn past the limit.
                rotationAngle = rotationAngle < 0 ? -maxRotationAngle : maxRotationAngle;
            }
            applyFlowTransform((ImageView)child, t, rotationAngle);
        }
        return true;
    }
    /**
     * Get the maximum rotation angle that is used in getChildStaticTransformation(View, Transformation). 
     * @return rotation degree.
     */
    public int getMaxRotationAngle() {
        return maxRotationAngle;
    }
    /**
     * Get the value for the Z axis that is used in getChildStaticTransformation(View, Transformation).
     * @return Value for the Z axis in the displacement.
     */
    public int getMaxZoom() {
        return maxZoom;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // centerX is set only here, so it stays 0 until the first layout gives the view a size.
        centerX = getCenterOfCoverflow();
        super.onSizeChanged(w, h, oldw, oldh);
    }

    /**
     * Set the angle of rotation to be used during the animation.
     * @param maxRotationAngle  Angle of rotation
     */
    public void setMaxRotationAngle(int maxRotationAngle) {
        // Only the field changes; the new limit applies the next time children are transformed.
        this.maxRotationAngle = maxRotationAngle;
    }
    /**
     * Set the value for the Z axis that will be used in the applyFlowTransform(ImageView, Transformation, int) method. 
     * @param maxZoom Valor de desplazamiento del Z axis.
     */
    public void setMaxZoom(int maxZoom) {
        this.maxZoom = maxZoom;
    }
}
