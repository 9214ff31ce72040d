/*
 * Builds the scene files the tests load and writes each one under DIR as a Java-serialized
 * one-element Object3D array; main makes them all in one run. id, at and data return the object
 * they change, so a node's user ID, place and user data are set in one nested expression. track
 * and shots hang animation controllers with chosen user IDs on an object. shots also lists those
 * IDs and their frame counts in the owner's user data.
 */
import java.io.File;
import java.io.FileOutputStream;
import java.io.ObjectOutputStream;
import java.util.Hashtable;

import javax.microedition.m3g.AnimationController;
import javax.microedition.m3g.AnimationTrack;
import javax.microedition.m3g.Appearance;
import javax.microedition.m3g.Background;
import javax.microedition.m3g.Camera;
import javax.microedition.m3g.Group;
import javax.microedition.m3g.IndexBuffer;
import javax.microedition.m3g.KeyframeSequence;
import javax.microedition.m3g.Mesh;
import javax.microedition.m3g.Node;
import javax.microedition.m3g.Object3D;
import javax.microedition.m3g.VertexArray;
import javax.microedition.m3g.VertexBuffer;
import javax.microedition.m3g.World;

/**
 * Test input: the scene files the game loads, built from the JSR-184 stand-in's classes with just
 * the user IDs, user data, groups, cameras and controllers the code looks up, and written to
 * target/scenes, which is on the test class path (and can be on the start command's).
 */
public class SceneFixture
{
    static final File DIR = new File("target/scenes");
    /**
     * The move controllers take IDs 7000 to 7022. PART_OWNER is the ID of the group that carries
     * their tracks, and each fighter file also gets an empty group with that ID.
     */
    static final int PART_OWNER = 4001, FIRST_PART = 7000, MOVE_FRAMES = 1000;

    public static void main(String[] args) throws Exception
    {
        DIR.mkdirs();
        World moves = world();
        Group body = id(new Group(), 112073728);
        Group owner = id(new Group(), PART_OWNER);
        StringBuffer ids = new StringBuffer(), frames = new StringBuffer();
        // After 23 passes, ids reads 7000,7001,…,7022 and frames holds 23 copies of 1000.
        for (int i = 0; i < 23; i++)
        {
            track(owner, FIRST_PART + i);
            ids.append(i == 0 ? "" : ",").append(FIRST_PART + i);
            frames.append(i == 0 ? "" : ",").append(MOVE_FRAMES);
        }
        // The body's user data gives the two lists and the owner's ID 4001 under three keys; the
        // shot groups of select and game reuse the first two keys.
        data(body, 819033484, ids, 1045762171, frames, 594939711, PART_OWNER);
        body.addChild(owner);
        moves.addChild(body);
        write("moves.m3g", moves);

        String[] fighters = {"jack", "angelface", "fatbob", "irvin", "tyler"};
        for (int k = 0; k < fighters.length; k++)
        {
            Group root = new Group();
            // The first two values move with k in opposite directions: about 0.5 and 0.9 for jack,
            // and about 0.9 and 0.5 for tyler, as String.valueOf prints the float sums.
            data(root, 660372736, 0.5f + 0.1f * k, 1035607721, 0.9f - 0.1f * k, 840678208, 0.8f, 875701626, 0.6f, 664080809, "0,2,4");
            VertexBuffer vertices = new VertexBuffer();
            // Six colours of three one-byte components.
            vertices.setColors(new VertexArray(6, 3, 1));
            // Two submeshes, their index buffers left null, each with its own Appearance.
            root.addChild(id(new Mesh(vertices, new IndexBuffer[2], new Appearance[] {new Appearance(), new Appearance()}), 914459259));
            root.addChild(id(new Group(), PART_OWNER));
            write(fighters[k] + ".m3g", root);
        }

        World select = world(0x0dbfeb29, 124296655);
        select.addChild(id(new Group(), 0x19552dbe));
        select.addChild(at(id(new Group(), 425012670), -1, 0));
        select.addChild(at(id(new Group(), 415180919), 1, 0));
        // Six controllers, 8000 to 8005, of 150 frames each.
        select.addChild(shots(id(new Group(), 0x37467ef0), 0x30d1758c, 0x3e55107b, 6, 8000, 150));
        select.addChild(shots(id(new Group(), 927366896), 819033484, 1045762171, 6, 8100, 150));
        write("select.m3g", select);

        // Two cameras, plus two tracks hung on the world itself rather than on a child.
        World sequence = world(197724776, 645099448);
        track(sequence, 676446889);
        track(sequence, 970319241);
        int[] groups = {1020115706, 324931549, 604911148, 1023966645};
        for (int i = 0; i < groups.length; i++)
            sequence.addChild(id(new Group(), groups[i]));
        write("sequence.m3g", sequence);

        // Each logo file is a world with only a background and one track; the variable is reused
        // for the second.
        World logo = world();
        track(logo, 537131749);
        write("iomo.m3g", logo);
        logo = world();
        track(logo, 489216463);
        write("swerve_splash_320x240.m3g", logo);

        World game = world(653251478, 802016622, 435148881, 646156143);
        game.addChild(at(id(new Group(), 769302342), 0, -4));
        // Five controllers, 8200 to 8204, of 300 frames each.
        game.addChild(shots(id(new Group(), 17233577), 819033484, 1045762171, 5, 8200, 300));
        game.addChild(id(new Group(), 92491738));
        game.addChild(at(id(new Group(), 425012670), -1, 0));
        game.addChild(at(id(new Group(), 415180919), 1, 0));
        game.addChild(id(new Group(), 427378072));
        game.addChild(id(new Group(), 552637887));
        game.addChild(id(new Group(), 761019425));
        write("game.m3g", game);

        String[] arenas = {"loustavern", "ugcarpark", "toxicdump", "ltexternal"};
        for (int k = 0; k < arenas.length; k++)
        {
            Group arena = new Group();
            data(arena, 309343615, 0);
            // One collision polygon, qm1 to qm4, wide enough for any place the fighters reach.
            float[][] corners = {{-50, -50}, {50, -50}, {50, 50}, {-50, 50}};
            for (int i = 0; i < corners.length; i++)
                arena.addChild(data(at(id(new Group(), GameUtils.hashString("qm" + (i + 1) + "Transform")), corners[i][0], corners[i][1]), GameUtils.hashString("p1"), "1_" + (i + 1)));
            arena.addChild(id(new Group(), 888217414));
            // Only the fourth arena, ltexternal, has an object1Transform group, and its user data
            // names gate.m3g.
            if (k == 3)
                arena.addChild(data(id(new Group(), GameUtils.hashString("object1Transform")), 586360993, "gate.m3g", 125060742, 0));
            write(arenas[k] + ".m3g", arena);
        }
        // The gate file's root is a Group, not a World, with one track.
        Group gate = id(new Group(), 846832369);
        track(gate, 837294785);
        write("gate.m3g", gate);
    }

    /**
     * With no arguments the world holds only its background.
     */
    static World world(int... cameras)
    {
        World world = new World();
        world.setBackground(new Background());
        for (int i = 0; i < cameras.length; i++)
            world.addChild(id(new Camera(), cameras[i]));
        return world;
    }

    static <T extends Object3D> T id(T object, int userID)
    {
        object.setUserID(userID);
        return object;
    }

    static <T extends Node> T at(T node, float x, float y)
    {
        node.setTranslation(x, y, 0);
        return node;
    }

    // User data as the game reads it: Integer keys to the bytes of the value's text.
    static <T extends Object3D> T data(T object, Object... keysAndValues)
    {
        Hashtable table = new Hashtable();
        for (int i = 0; i < keysAndValues.length; i += 2)
            table.put(keysAndValues[i], String.valueOf(keysAndValues[i + 1]).getBytes());
        object.setUserObject(table);
        return object;
    }

    static void track(Object3D owner, int controllerID)
    {
        // A one-keyframe sequence; the track serves to carry a controller with the given user ID.
        AnimationTrack track = new AnimationTrack(new KeyframeSequence(1, 3, 0), 0);
        track.setController(id(new AnimationController(), controllerID));
        owner.addAnimationTrack(track);
    }

    // count controllers from firstID, listed with their frame counts in the owner's user data.
    static Group shots(Group owner, int idsKey, int framesKey, int count, int firstID, int frames)
    {
        StringBuffer ids = new StringBuffer(), lengths = new StringBuffer();
        for (int i = 0; i < count; i++)
        {
            track(owner, firstID + i);
            ids.append(i == 0 ? "" : ",").append(firstID + i);
            lengths.append(i == 0 ? "" : ",").append(frames);
        }
        return data(owner, idsKey, ids, framesKey, lengths);
    }

    static void write(String name, Object3D root) throws Exception
    {
        ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(new File(DIR, name)));
        // The root is written inside a one-element array; writeObject throws unless every object
        // it reaches is Serializable.
        out.writeObject(new Object3D[] {root});
        out.close();
    }
}
