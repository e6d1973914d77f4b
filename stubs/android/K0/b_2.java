package K0;

/**
 * Stand-in for Glide's byte array pool under the name the image-header helper uses. The helper
 * only passes it on to the parsers and the buffered stream; it holds nothing itself.
 */
public interface b_2 {
}
