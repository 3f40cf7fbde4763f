/*
 * Builds StateListDrawable button backgrounds from a normal and a pressed image, taken from app
 * resources or from image files on disk. Every builder adds the same five state sets in the same
 * order. The file-based builders scale their bitmaps to the display density obtained through the
 * Activity's window manager. createFileDrawableOrDefault falls back to the resource pair when
 * either file is missing, whereas createFileDrawable returns null.
 */
package com.cn.solvetec.UI;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.util.DisplayMetrics;
import android.view.View;

import com.cn.solvetec.Util.Logger;
import com.cn.solvetec.mobileplatform.R;

import java.io.File;

public class StateButtonView extends View
{

    /**
     * Must be an Activity when a file-based builder runs, since those builders cast it to reach
     * the window manager.
     */
    private Context context;

    public StateButtonView(Context context)
    {
        super(context);
        this.context = context;

    }

    public StateListDrawable createDefaultDrawable()
    {
        StateListDrawable ld = new StateListDrawable();
        try
        {
            Drawable normalDrawable = getResources().getDrawable(R.mipmap.tran_zdzf_normal);

            Drawable pressDrawable = getResources().getDrawable(R.mipmap.tran_zdzf_press);

            // StateListDrawable uses the first entry whose states all match, so order matters. For
            // example, enabled and pressed gives the press image, enabled only gives the normal
            // image, disabled but focused reaches the fourth entry's press image, and anything
            // else hits the empty catch-all set.
            ld.addState(new int[] { android.R.attr.state_pressed,
                            android.R.attr.state_enabled },
                    pressDrawable);

            ld.addState(new int[] { android.R.attr.state_enabled,
                            android.R.attr.state_focused },
                    pressDrawable);

            ld.addState(new int[] { android.R.attr.state_enabled },
                    normalDrawable);

            ld.addState(new int[] { android.R.attr.state_focused },
                    pressDrawable);

            ld.addState(new int[] {},
                    normalDrawable);
        }
        catch (OutOfMemoryError e)
        {
            Logger.error("MyView", "OutOfMemoryError");
        }
        return ld;
    }

    public StateListDrawable createFileDrawable(String filePath, String imagePath)
    {
        StateListDrawable ld = null;
        // The parts are joined with no separator: for example, "dir/" and "btn" give
        // "dir/btn_normal.png" and "dir/btn_press.png".
        String normalPath = filePath + imagePath + "_normal.png";
        String pressPath = filePath + imagePath + "_press.png";
        File file1 = new File(normalPath);
        File file2 = new File(pressPath);

        // If either file is missing, null is returned, so callers must handle that case.
        if (file1.exists() && file2.exists())
        {
            ld = new StateListDrawable();
            try
            {
                BitmapDrawable bdNormal = new BitmapDrawable(normalPath);
                BitmapDrawable bdpress = new BitmapDrawable(pressPath);

                DisplayMetrics dm = new DisplayMetrics();
                ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(dm);
                Logger.error("", "ddmm = " + dm.widthPixels + "|" + dm.heightPixels);

                // Scales both bitmaps to the display's own density instead of the default density.
                bdNormal.setTargetDensity(dm);
                bdpress.setTargetDensity(dm);

                ld.addState(new int[] { android.R.attr.state_pressed,
                                android.R.attr.state_enabled },
                        bdpress);

                ld.addState(new int[] { android.R.attr.state_enabled,
                                android.R.attr.state_focused },
                        bdpress);

                ld.addState(new int[] { android.R.attr.state_enabled },
                        bdNormal);

                ld.addState(new int[] { android.R.attr.state_focused },
                        bdpress);

                ld.addState(new int[] {},
                        bdNormal);

            }
            catch (OutOfMemoryError e)
            {
                Logger.error("MyView", "OutOfMemoryError");
            }
        }
        return ld;
    }

    public StateListDrawable createFileDrawableOrDefault(String normalImagePath, String pressImagePath)
    {
        StateListDrawable ld = null;
        File file1 = new File(normalImagePath);
        File file2 = new File(pressImagePath);
        // Takes two full paths. If either file is missing, the resource pair is used, so the
        // result is never null.
        if (file1.exists() && file2.exists())
        {
            ld = new StateListDrawable();
            try
            {
                BitmapDrawable bdNormal = new BitmapDrawable(normalImagePath);
                BitmapDrawable bdpress = new BitmapDrawable(pressImagePath);

                DisplayMetrics dm = new DisplayMetrics();
                ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(dm);

                bdNormal.setTargetDensity(dm);
                bdpress.setTargetDensity(dm);

                ld.addState(new int[] { android.R.attr.state_pressed,
                                android.R.attr.state_enabled },
                        bdpress);

                ld.addState(new int[] { android.R.attr.state_enabled,
                                android.R.attr.state_focused },
                        bdpress);

                ld.addState(new int[] { android.R.attr.state_enabled },
                        bdNormal);

                ld.addState(new int[] { android.R.attr.state_focused },
                        bdpress);

                ld.addState(new int[] {},
                        bdNormal);

            }
            catch (OutOfMemoryError e)
            {
                Logger.error("MyView", "OutOfMemoryError");
            }
        }
        else
        {
            ld = createDefaultDrawable();
        }
        return ld;
    }

}
