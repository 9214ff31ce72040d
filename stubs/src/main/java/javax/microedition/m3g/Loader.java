// Stand-in for the JSR-184 (javax.microedition.m3g) engine: there is no M3G file parser.
// A scene is a class-path resource holding a Java-serialized Object3D[] of these classes.
package javax.microedition.m3g;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;

public class Loader
{
    // Each call reads the resource again, so it returns fresh objects.
    public static Object3D[] load(String name) throws IOException
    {
        InputStream in = Loader.class.getResourceAsStream(name);
        if (in == null)
            throw new IOException("no scene " + name);
        try
        {
            return (Object3D[]) new ObjectInputStream(in).readObject();
        }
        catch (ClassNotFoundException e)
        {
            throw new IOException(e.toString());
        }
        finally
        {
            in.close();
        }
    }
}
