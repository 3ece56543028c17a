/*
 * Thresholds a value into black or white RGB: values below iso map to black, and values at or
 * above iso map to white.
 */
package obvivo.voxel.functions;

import java.awt.Color;

public class ColorMapperBinary implements ColorMapper{
    float iso; 
    
    int black = Color.BLACK.getRGB();
    int white = Color.WHITE.getRGB();
    
    ColorMapperBinary(float iso){
        this.iso = iso; 
    }
    
    public int getJavaColor(float value){
        
        if(value < iso){
           return black; 
        } 
        return white;
        
    }


    
}
