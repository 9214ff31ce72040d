// Stand-in for the JSR-184 (javax.microedition.m3g) engine: a texture, with no image to draw.
package javax.microedition.m3g;

public class Texture2D extends Transformable
{
}
