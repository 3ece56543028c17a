/*
 * Tints negative values red by v/min and other values blue by v/max. For example, with max 2 and v
 * 1, bw is 0.5, which gives RGB floats (0.5, 0.75, 1). With v 0 the result is white.
 */
package obvivo.voxel.functions;

import java.awt.Color;

public class ColorMapperRedBlue implements ColorMapper{

    float min;
    float max;

    Color col;

    public ColorMapperRedBlue(float min, float max) {
        this.min = min;
        this.max = max;
    }

    public int getJavaColor(float v){
        
        Color c;
        if (v < 0) {
            float bw = v/min;
            c = new Color(1f, 1f-bw,1f-bw * .5f);
            
        }else{
            float bw = v/max;
            c = new Color(1f - bw, 1f - bw * .5f, 1f);  
        } 
        
        return c.getRGB();

    }

  }
