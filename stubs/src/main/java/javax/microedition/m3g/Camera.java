// Stand-in for the JSR-184 (javax.microedition.m3g) engine: a camera node, projecting nothing.
package javax.microedition.m3g;

public class Camera extends Node
{
}
