/*
 * Holds one MMAPI Player per TRACK_FILES entry, indexed by track id, created only for the ids
 * given to loadTracks; at most one track is current. As its own PlayerListener it stops the
 * current track and saves its position when the audio device is lost. When the device returns, it
 * reloads the same tracks and resumes at that position with the same loop mode.
 */
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;

public class SoundManager implements PlayerListener
{
	public Player[]     players   = new Player[TRACK_FILES.length];
	public int[] trackIds;
	
	/**
	 * TRACK_FILES and MIME_TYPES are parallel arrays indexed by track id.
	 */
	public static final String[] TRACK_FILES = {"Block1.wav", "Hit3.wav", "Menu2_1.wav", "Fight Club Intro1_1.mid"};
	
	public static final String[] MIME_TYPES = {"audio/x-wav",  "audio/x-wav",        "audio/x-wav",    "audio/midi"};

	public int     currentTrack     = -1;
	public long     savedMediaTime = -1;
	public boolean looping=false;

	public void playerUpdate(javax.microedition.media.Player player, String event, Object data)
	{
		if (event == PlayerListener.DEVICE_UNAVAILABLE)
		{
			if (currentTrack != -1)
			{
				savedMediaTime = players[currentTrack].getMediaTime();
				if (players[currentTrack].getState() == Player.STARTED)
				{
					try
					{
						players[currentTrack].stop();
					} catch (Exception ex){}
				}
			}
		} 
		else if (event == PlayerListener.DEVICE_AVAILABLE)
		{
			// loadTracks clears currentTrack through stopCurrent, so the value is saved and
			// restored around the reload.
			int track=currentTrack;
			loadTracks(trackIds);
			currentTrack=track;
			if (savedMediaTime != -1)
			{
				try
				{
					playTrack(currentTrack, looping);
					players[currentTrack].setMediaTime(savedMediaTime);
				} catch (Exception ex){}
			} 
			savedMediaTime = -1;
		}
	}

	public final void loadTracks(int[] tracks)
	{
		trackIds=tracks;
		stopCurrent();
		// All existing players are released before the requested ones are created. A failed load
		// leaves its slot null, and a null tracks array only releases.
		for (int i = 0; i < players.length; i++)
		{
			if (players[i] != null)
			{
				players[i].removePlayerListener(this);
				players[i].deallocate();
				players[i].close();
				players[i] = null;
			}
		}
		
		if(tracks!=null)
		{
        for (int i = 0; i < tracks.length; i++)
        	{
				try
				{
					players[tracks[i]] = javax.microedition.media.Manager.createPlayer(getClass().getResourceAsStream(TRACK_FILES[tracks[i]]),MIME_TYPES[tracks[i]]);
					players[tracks[i]].prefetch();
					players[tracks[i]].addPlayerListener(this);
				} catch (Exception ex){}
			}
		}
	}

	public final void play(int track)
	{
		playTrack(track, false);
	} 

	public final void playLoop(int track)
	{
		playTrack(track, true);
	} 
	
	private final void  playTrack(int track, boolean looping)
	{
		this.looping=looping;
		// Playing the current track again restarts it from the beginning.
		if (track != currentTrack) stopCurrent();
		else if (players[track].getState() == Player.STARTED)
		{
			try
			{
				players[track].stop();
				players[track].setMediaTime(0);
			} catch (Exception ex){}
		}

		try
		{
			// A loop count of -1 repeats without end.
			if (looping) players[track].setLoopCount(-1);
			else players[track].setLoopCount(1);
			javax.microedition.media.control.VolumeControl volControl = (javax.microedition.media.control.VolumeControl)(players[track].getControl("VolumeControl"));
			// A player may offer no VolumeControl (MMAPI returns null then); it still plays.
			if (volControl != null) volControl.setLevel(GameData.SND_vol);

			players[track].start();      
			// Set only after start succeeds; an exception, such as a null player, leaves
			// currentTrack unchanged, and it is -1 when another track was stopped first.
			currentTrack = track;
		} catch (Exception ex){}
	} 
	
	private final void  stopCurrent()
	{
		if (currentTrack != -1)
		{
			if (players[currentTrack].getState() == Player.STARTED)
			{
				try
				{
					players[currentTrack].stop();
					// A stopped track starts from the beginning when it is played again.
					players[currentTrack].setMediaTime(0);
				} catch (Exception ex){}
			}
			currentTrack = -1;
		}
	} 
	
}
