package obvivo.voxel.functions;

/**
 * maps a float values between 0 and 1, to colors in pixels. 
 *
 */
public interface ColorMapper {
    /**
     * Returns a packed java.awt RGB int.
     */
    public int getJavaColor(float value); 
}
