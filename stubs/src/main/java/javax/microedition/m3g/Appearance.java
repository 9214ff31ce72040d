// Stand-in for the JSR-184 (javax.microedition.m3g) engine: a material and textures, kept.
package javax.microedition.m3g;

import java.util.Vector;

public class Appearance extends Object3D
{
    /**
     * Two texture units here, while the real engine's unit count is implementation-dependent.
     */
    private final Texture2D[] textures = new Texture2D[2];
    private Material material;

    public Texture2D getTexture(int index)
    {
        return textures[index];
    }

    public void setTexture(int index, Texture2D texture)
    {
        textures[index] = texture;
    }

    public void setMaterial(Material material)
    {
        this.material = material;
    }

    Vector references()
    {
        Vector references = super.references();
        references.addElement(material);
        for (int i = 0; i < textures.length; i++)
            references.addElement(textures[i]);
        return references;
    }
}
