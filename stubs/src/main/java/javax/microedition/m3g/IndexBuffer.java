// Stand-in for the JSR-184 (javax.microedition.m3g) engine: a submesh, holding no triangles.
package javax.microedition.m3g;

public abstract class IndexBuffer extends Object3D
{
}
