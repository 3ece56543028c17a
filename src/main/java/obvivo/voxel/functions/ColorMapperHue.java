/*
 * Maps value linearly onto hue, from 0 at min to 0.666 at max, which runs from red through green
 * to blue, at full saturation and brightness.
 */
package obvivo.voxel.functions;

import java.awt.Color;

public class ColorMapperHue implements ColorMapper{
    
    float min = 0;
    float max = 1;
    float delta;

    ColorMapperHue(float min, float max) {
        this.min = min;
        this.max = max;
        
        delta = max - min;
    
    }
    
    public int getJavaColor(float value){

        float hue = (value - min) / delta * .666f;
        
        return Color.HSBtoRGB(hue, 1f, 1f);

    }
    
}
