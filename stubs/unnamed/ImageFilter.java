package unnamed;

/**
 * Stand-in for GPUImage's base filter (an OpenGL shader, not rebuilt here): the pass-through
 * filter and the type every filter below extends. It holds no parameters.
 */
public class ImageFilter {
}
