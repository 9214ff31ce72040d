import javax.microedition.m3g.Appearance;
import javax.microedition.m3g.Loader;
import javax.microedition.m3g.Material;
import javax.microedition.m3g.Mesh;
import javax.microedition.m3g.Node;
import javax.microedition.m3g.Object3D;
import javax.microedition.m3g.Texture2D;
import javax.microedition.m3g.VertexArray;

///////////////////////////////////////////////////////////////////////////////
// A loaded fighter model with its animation parts
///////////////////////////////////////////////////////////////////////////////

public class CharacterModel
{
	///////////////////////////////////////////////////////////////////////////
	// Members
	///////////////////////////////////////////////////////////////////////////

	// World root
	public Node root;

	// Default appearances
	public Appearance[] appearances = null;

	// Name index
	public int nameIndex;

	// Statistics
	public float statDamage = 1.0f;
	public float statSpeed = 1.0f;
	public float statRange = 1.0f;
	public float statDefense = 1.0f;

	// Color data
	public VertexArray colors = null;
	public VertexArray baseColors = null;
	public int[] offsets = null;

	// Animation players
	public AnimationPlayer[] parts;
	public static int[] partTransformIds = null;
	public static int[] partMeshIds = null;
	public static int[] workBuffer = null;

	// Texture
	public Texture2D texture;

	///////////////////////////////////////////////////////////////////////////
	// Constructor
	///////////////////////////////////////////////////////////////////////////

	public CharacterModel(String file, int name)
	{
		try
		{
			// Create variables
			parts = new AnimationPlayer[partTransformIds.length];

			// Copy members
			root = (Node) Loader.load(file)[0];
			nameIndex = name;
			// Stats come from user data on the loaded root. A value of 1.0 fills the whole bar on
			// the select screen.
			statDamage = GameUtils.getFloatUserData(root, 660372736);
			statSpeed = GameUtils.getFloatUserData(root, 1035607721);
			statRange = GameUtils.getFloatUserData(root, 840678208);
			statDefense = GameUtils.getFloatUserData(root, 875701626);
			offsets = GameUtils.parseIntArray(GameUtils.getStringUserData(root, 664080809), ',');

			// Keep track of default appearances
			Mesh mesh = (Mesh) root.find(914459259);
			appearances = new Appearance[mesh.getSubmeshCount()];
			for (int i = 0; i < appearances.length; ++i)
				appearances[i] = mesh.getAppearance(i);
			// Appearance 1 holds the texture that setHighlight swaps out, so the mesh needs at
			// least two submeshes.
			texture = appearances[1].getTexture(0);

			// Store color data
			colors = mesh.getVertexBuffer().getColors();
			// This is a pristine copy. resetColors hands the mesh duplicates of it, never
			// baseColors itself.
			baseColors = (VertexArray) colors.duplicate();
		}
		catch (Exception e) {}
	}


	///////////////////////////////////////////////////////////////////////////
	// Utility methods
	///////////////////////////////////////////////////////////////////////////

	public String getName()
	{
		return FightClub3DMIDlet.instance.strings[nameIndex];
	}

	// Copy a part animation from source to target
	public final void attachPart(Object3D part, int partIndex)
	{
		// Copy that part in
		GameUtils.copyAnimationTracks(workBuffer, part, root, partTransformIds[partIndex]);

		// Create an animation player for the part
		parts[partIndex] = new AnimationPlayer(root, partTransformIds[partIndex], workBuffer, partMeshIds[partIndex]);

		// Refresh the menu screen if it is the current screen
		if (FightClub3DMIDlet.instance.currentScreen != null && FightClub3DMIDlet.instance.currentScreen == FightClub3DMIDlet.instance.menuScreen)
			FightClub3DMIDlet.instance.menuScreen.refresh();
	}

	// Stop all running part animations
	public final void tickParts()
	{
		// Every active part is stopped, and null entries are skipped.
		for (int i = 0; i < parts.length; ++i)
		{
			if (parts[i] != null && parts[i].active)
				parts[i].stop();
		}
	}

	// Reset the instance's color buffer
	public final void resetColors()
	{
		// Copy back color buffer
		colors = (VertexArray) baseColors.duplicate();

		// Reset texture
		setHighlight(null);

		// Assign buffer to mesh
		Mesh mesh = (Mesh) root.find(914459259);
		mesh.getVertexBuffer().setColors(colors);
	}

	// Set the material lights, or null to reset original texture
	public final void setHighlight(Material material)
	{
		// Set original texture
		if (material == null)
			appearances[1].setTexture(0, texture);
		else
			appearances[1].setTexture(0, null);

		// Apply highlight to all appearances
		for (int i = 0; i < appearances.length; ++i)
			appearances[i].setMaterial(material);
	}
}
