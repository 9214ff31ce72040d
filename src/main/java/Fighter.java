/*
 * Drives one fighter in a two-fighter 3D bout. It reads direction and attack keys, runs a state
 * machine over an integer state, plays skeletal moves through SpinController objects and resolves
 * hits against the linked opponent. Each update derives bearing and radius from the two positions,
 * changes them by input and state, clamps radius to minX..maxX and places the node on that circle
 * around the opponent. A hit flows from the attacker's startSuperMove into the defender's
 * applyHit, which picks a reaction move, state and damage and returns a value that feeds combos
 * and the power meter. Animation ends arrive through onSelect and advance the states; activate
 * needs opponent, normalCooldown and superCooldown set first, and detach undoes what it attaches.
 */
import javax.microedition.m3g.Camera;
import javax.microedition.m3g.Group;
import javax.microedition.m3g.Material;
import javax.microedition.m3g.Node;

/**
 * Listens for animation ends from every move it creates, so several of its state changes wait for
 * a move to finish rather than for input.
 */
public class Fighter extends MovingNode implements SelectListener
{
  // states
  static final int GUARD = 0;
  static final int IDLE = 1;
  static final int LEFT = 2;
  static final int RIGHT = 3;
  static final int ATTACK = 4;
  static final int HIT = 5;
  static final int FINISH = 6;
  static final int KO = 7;
  static final int PREFINISH = 8;
  static final int WIN = 9;
  static final int KO2 = 10;
  static final int PREKICK = 11;
  static final int KICK = 12;
  static final int IDLE2 = 13;
  static final int LEFT2 = 14;
  static final int FLASHKICK = 15;
  static final int SPECIAL = 16;
  static final int TURN = 17;
  
  /**
   * Supplies the base stats, the animation parts for each move, the colour buffer for bruises and
   * the highlight used in super mode.
   */
  public CharacterModel model;
  public Node renderNode = null;

  public float damageScale; // multiplier on move damage
  public float comboWindow; // combo timeout window
  public float moveSpeed;
  public float defenseFactor; // share of damage still dealt at zero health
  public float minOffset; // radius from the model centre to its boundary

  /**
   * minX is set by activate to the sum of both fighters' minOffset; maxX is fixed there at 7.
   * update clamps radius into this range every frame.
   */
  public float minX = 0.0f;
  public float maxX = 0.0f;
  public float normalCooldown = 0.0f; // attack cooldown in normal mode
  public float superCooldown = 0.0f; // attack cooldown in super mode
  /**
   * Switched between normalCooldown and superCooldown by addPower; an attack press starts a new
   * attack only once cooldownTimer has reached it.
   */
  public float cooldown; // current attack cooldown
  public float cooldownTimer = 0.0f; // time since the last attack ended

  /**
   * Counts only time spent outside ATTACK and FLASHKICK while a combo is running, and ends the
   * combo once it passes 1.2 times comboWindow.
   */
  public float comboTimer = 0.0f;
  public int comboHits = 0;

  public boolean comboOpen = false; // can continue the combo
  public boolean comboLanded = false; // made contact during the current combo move

  public float health = 100.0f;
  public float power = 0.0f;
  public boolean superMode = false;
  /**
   * Length of the current wait between flashes in super mode; phase 1 uses 0.05 s and phase 3 uses
   * 0.4 s plus up to 0.6 s scaled by power.
   */
  public float flashDuration = 0.0f;
  public Material flashMaterial = null;
  /**
   * Super-mode flash cycle: 0 holds the highlight 0.06 s, 1 waits, 2 fades the emissive red out
   * over 0.15 s, 3 waits, then it returns to 0.
   */
  public int flashPhase = 0;
  public float flashTimer = 0.0f;
  public float counter = 0.0f; // escape meter while pinned
  /**
   * Time since the last first press of up, or -1 when no tap is waiting; a second first press
   * within 0.4 s starts the LEFT2 dash.
   */
  public float blockTimer = -1.0f;
  /**
   * Time since the last first press of down; a second first press within 0.4 s starts SPECIAL.
   */
  public float tapTimer = 0.0f;
  /**
   * While -1 the flash kick is still travelling; the end of its animation sets it to 0, and after
   * 0.15 s more the fighter returns to IDLE.
   */
  public float kickTimer = 0.0f;

  /**
   * Indexed 0 left, 1 right, 2 down, 3 up, matching the mapping in press.
   */
  public final boolean[] keyHeld = new boolean[4];
  public boolean pendingPunch = false; // attack presses are handled on the next update
  public boolean pendingKick = false;
  public Fighter opponent;
  public float headingOffset = 1.5707964f; // radians to rotate model by when rendering to match movement
  /**
   * Filled by createMoves with 23 entries; a move is picked by identity, such as currentMove ==
   * moves[13], rather than by state.
   */
  public SpinController[] moves;
  public SpinController currentMove = null;
  /**
   * Set once the current move's hit or landing has been resolved, so a move deals its effect at
   * most once; cleared on entering ATTACK, FLASHKICK, HIT, FINISH and KO.
   */
  public boolean moveDone = false;
  public int state = IDLE;
  public float heading = 0; // direction to orbit
  public boolean turning = false; // in between directions
  public float turnInput = 0; // turning asked for apart from the held keys
  public boolean facingOk = true;
  public float bearing = 0;

  /**
   * Used only in TURN: targetAngle is the bearing behind the opponent, and turnOffset is the
   * signed angle still to travel toward it.
   */
  public float targetAngle = 0;
  public float turnOffset = 0;
  
  public float radius = 0; // distance from other actor
  public float pendingDamage = 0;
  /**
   * Set by attachTo for one frame and cleared at the end of each update. While set, the node is
   * not rendered and turning and movement run at a quarter of their speed.
   */
  public boolean hidden = false;
  /**
   * Bruise level for each body part; each non-guarded hit adds 0.3 to one random part until that
   * part reaches 1.
   */
  public float[] bodyColors;
  
  /**
   * Scratch buffer for the three colour channels written into model.colors.
   */
  public final byte[] bytes = new byte[3];
  
  /**
   * applyHit drops a guarding fighter to IDLE when a random roll exceeds this value, so the hit
   * then lands in full.
   */
  public float dodgeChance = 1.0f;
  public float chargeTime = 0.0f; // time spent in active states since the last hit
  /**
   * Marks that the 4000-point bonus for landing a hit at full health has been given, so it is
   * added at most once.
   */
  public boolean won = false;
  
  /**
   * Toggled by onSelect so that an animation-end event is acted on only at its second call;
   * setMove clears it, so changing move drops an end that is still waiting.
   */
  public boolean pressLatch = false;
  
  /**
   * Copies the model's stats into the working fields; addPower later overwrites them in super mode
   * and restores them from the model.
   */
  public Fighter(int id, CharacterModel colorTemplate)
  {
    super(null, null, id);
    model = colorTemplate;

    moveSpeed = model.statRange;
    damageScale = model.statDamage;
    defenseFactor = model.statDefense;
    comboWindow = model.statSpeed;

    // Sets the rotation axis to z, which the angle computed at the end of update turns the node
    // around.
    axis.set(0, 0, 1);

    minOffset = 0.5f;
    // One bruise level per colour offset in the model, all starting at 0.
    bodyColors = new float[model.offsets.length];
  }
  
  /**
   * Must run after opponent is linked, because minX depends on opponent.minOffset and createMoves
   * reads minX for each move's reach.
   */
  public void activate()
  {
    // minOffset is radius from center of model to boundary
    minX = minOffset + opponent.minOffset;
    maxX = 7.0f;
    cooldown = normalCooldown;

    // add model to scene
    ((Group)node).addChild(model.root);
    createMoves();

    // Starts the fighter facing along its current bearing from the opponent, so the first update
    // does not begin with a turn.
    heading = opponent.position.angleTo(position);
    radius = position.distance(opponent.position);

    flashMaterial = new Material();
    
    setMove(moves[0], true, true, 1);
    setState(GUARD);
  }

  public void createMoves()
  {
    // Each move pairs one animated model part with this node. Moves that set hitFrame, reach,
    // maxAngle, reactionMove and baseDamage can hit; the rest are movement or reaction moves.
    moves = new SpinController[23];

    for (int i = 0; i < moves.length; i++)
    {
      moves[i] = new SpinController(model.parts[i], node);
      moves[i].target.listener = this;
    }

    moves[0].speed = 1; // idle
    moves[1].speed = 7.5f;
    moves[2].speed = 7.5f;
    
    moves[6].speed = 6.2f;
    // hitFrame is a fraction of the frame count; for a 20-frame animation, 0.4 gives frame 8, when
    // the attack resolves.
    moves[6].hitFrame = (int)(moves[6].target.frameCount * 0.4f);
    // With both minOffset values at the constructor's 0.5, minX is 1.0, so this move reaches 1.9
    // and moves[3] reaches 1.3.
    moves[6].reach = minX + 0.9f;
    moves[6].maxAngle = 0.7853982f;
    moves[6].reactionMove = 7;
    moves[6].baseDamage = 6.0f;
    
    moves[7].speed = 2.0f;
    
    moves[3].speed = 6.2f;
    moves[3].hitFrame = (int)(moves[3].target.frameCount * 0.5f);
    moves[3].reach = minX + 0.3f;
    moves[3].maxAngle = 0.7853982f;
    moves[3].reactionMove = 4;
    moves[3].baseDamage = 9.0f;
    
    moves[4].speed = 2.5f;
    
    moves[5].speed = 6.2f;
    
    moves[8].speed = 6.2f;
    moves[8].hitFrame = (int)(moves[8].target.frameCount * 0.25f);
    moves[8].reach = minX + 0.9f;
    // An arc of pi accepts the opponent at any angle, so this kick can land from any side.
    moves[8].maxAngle = 3.1415927f;
    moves[8].reactionMove = 9;
    moves[8].baseDamage = 6.0f;
    
    moves[9].speed = 1;
    moves[10].speed = 2.0f;
    
    moves[11].speed = 1;
    moves[12].speed = 3.0f;
    moves[12].reach = minX + 0.2f;
    moves[12].maxAngle = 0.44879895f;
    
    moves[13].speed = 6.2f;
    moves[13].hitFrame = (int)(moves[13].target.frameCount * 0.5f);
    moves[13].reach = minX + 0.3f;
    moves[13].maxAngle = 3.1415927f;
    moves[13].reactionMove = 14;
    moves[13].baseDamage = 5.0f;
    
    moves[14].speed = 6.0f;
    
    moves[15].speed = 1.5f;
    
    moves[16].speed = 6.2f;
    moves[16].hitFrame = (int)(moves[16].target.frameCount * 0.4f);
    moves[16].reach = minX + 0.9f;
    moves[16].maxAngle = 0.7853982f;
    moves[16].reactionMove = 9;
    // Reaction moves[9] is also used by moves[8], and both of these moves knock the opponent into
    // KO in applyHit.
    moves[16].baseDamage = 15.0f;
    
    moves[17].speed = 2.5f;
    
    moves[18].speed = 3.75f;
    moves[18].hitFrame = (int)(moves[18].target.frameCount * 0.5f);
    moves[18].reach = minX + 0.2f;
    moves[18].maxAngle = 0.7853982f;
    moves[18].reactionMove = 19;
    // moves[19] is the reaction to this grab; in the KO state it pushes the victim back and
    // applies the held damage at 90 percent of its frames.
    moves[18].baseDamage = 15.0f;
    
    moves[19].speed = 2.0f;
    moves[19].hitFrame = (int)(moves[19].target.frameCount * 0.9f);
    
    moves[20].speed = 5.0f;
    moves[21].speed = 4.0f;
    moves[22].speed = 6.0f; // block
  }

  /**
   * Occurs when an animation reaches its end; handled on every second call.
   */
  public void onSelect(AnimationPlayer anim)
  {
    // The first call only arms the latch; update calls back with currentMove.target at the end of
    // the frame, so the branch below acts on the move playing at that time.
    if (pressLatch)
    {
      pressLatch = false;
      switch (state)
      {
      case GUARD:
        // Returns to the idle loop after any other move except moves[15]. After moves[10], the
        // escape move, the fighter goes back to IDLE with its held keys reapplied.
        if (anim != moves[0].target && anim != moves[15].target)
        {
          setMove(moves[0], true, true, 1);
        }
        if (anim == moves[10].target)
        {
          setState(IDLE);
          releaseHeldKeys();
        }
        break;
      case IDLE:
        // While turning, the idle loop is not restarted, because update is playing moves[2] to
        // show the turn.
        if (anim != moves[0].target && !turning)
        {
          setMove(moves[0], true, true, 1.0f);
          if (anim == moves[16].target)
          {
            releaseHeldKeys();
          }
        }
        break;
      case ATTACK:
      case FINISH:
        if (state == ATTACK)
        {
          // cooldownTimer restarts only when an attack ends, so the cooldown is measured from the
          // end of the previous attack.
          cooldownTimer = 0;
        }

        // At the end of moves[13] the finisher repeats from PREKICK while the opponent is still
        // pinned; otherwise KICK restores the camera and visibility.
        if (anim == moves[13].target)
        {
          if (!opponent.isFinisher())
          {
            setState(KICK);
            break;
          }
          setState(PREKICK);
          break;
        }
        setState(IDLE);
        setMove(moves[0], true, true, 1);
        releaseHeldKeys();
        break;
      case HIT:
        // A finished block move is replaced by moves[5] without playing it, so the HIT case in
        // update stops seeing moves[22] and can leave the guard.
        if (anim == moves[22].target)
        {
          currentMove = moves[5];
        }
        break;
      case KO:
        if (GameData.SND_on) {}

        // The end of a knockdown either ends the round or leaves the fighter pinned in PREFINISH,
        // where pressing attack keys fills counter to escape.
        if (health <= 0)
        {
          onKo(this);
          break;
        }
        setState(PREFINISH);
        break;
      case WIN:
        if (GameData.SND_on) {}
        
        onKo(this);
        break;
      case KO2:
        setState(PREKICK);
        break;
      case KICK:
      case SPECIAL:
        setState(IDLE);
        setMove(moves[0], true, true, 1);
        releaseHeldKeys();
        break;
      case FLASHKICK:
        kickTimer = 0;
        break;
      default:
        break;
      }
      return;
    }

    pressLatch = true;
  }

  /**
   * Buttons 0 and 1 are left and right, 2 and 3 are down and up, and 4 and 5 are punch and kick,
   * matching press. firstPress is false when releaseHeldKeys re-sends a held key, which keeps
   * re-sends from counting as double taps.
   */
  public final void onAttackButton(int i, boolean firstPress)
  {
    switch (i)
    {
    case 0:
    case 1:
      switch (state)
      {
      case IDLE:
        if (!facingOk)
        {
          return;
        }

        setState(RIGHT);
        // Circling plays moves[2] forward for right and backward for left.
        setMove(moves[2], i == 1, true);
        break;
      case RIGHT:
        // check if released both
        if (keyHeld[0] && i == 1 || keyHeld[1] && i == 0)
        {
          setState(IDLE);
        }
        break;
      default:
        break;
      }
      break;
    case 2:
    case 3:

      switch (state)
      {
      case IDLE:
      case RIGHT:
        if (!facingOk)
        {
          return;
        }

        if (i == 3)
        {
          // Example: up is tapped at t 0 and again at t 0.3, so blockTimer is 0.3 and the dash
          // starts. blockTimer then becomes -1, so a third quick tap does not chain another dash.
          if (firstPress && blockTimer != -1.0f && blockTimer < 0.4f)
          {
            setMove(moves[17], true, true);
            setState(LEFT2);
          }
          else
          {
            setMove(moves[1], true, true);
            setState(LEFT);
          }
          if (firstPress)
          {
            blockTimer = state != LEFT2 ? 0 : -1.0f;
          }
        }
        else
        {
          // a quick second tap starts the special move
          if (firstPress && tapTimer < 0.4f)
          {
            setMove(moves[20], true, true);
            setState(SPECIAL);
          }
          else
          {
            // do half speed
            setMove(moves[1], false, true, moveSpeed * 0.5f);
            setState(LEFT);
          }
          if (firstPress)
          {
            tapTimer = 0;
          }
        }
        break;
      case LEFT:
      case LEFT2:
        // same as above
        if (keyHeld[2] && i == 3 || keyHeld[3] && i == 2)
        {
          setState(IDLE);
        }
        break;
      default:
        break;
      }
      break;
    case 4:
    case 5:
      switch (state)
      {
      case IDLE:
      case RIGHT:
      case LEFT:
      case HIT:
      case PREKICK:
      case LEFT2:
      // The order of checks gives priority to the finisher from PREKICK, then the pin turn, then
      // the flash kick, and only then to a normal attack, which waits for the cooldown.
      if (state == PREKICK)
      {
        setMove(moves[13], true, false);
        setState(ATTACK);
        break;
      }
      else if (opponent.state == PREFINISH && i == 5 && radius <= moves[12].reach)
      {
        setState(TURN);
        break;
      }
      // handle the special flash kick case
      else if (state == LEFT2 && i == 5)
      {
        setMove(moves[16], true, false);
        setState(FLASHKICK);
        kickTimer = -1.0f;
        break;
      }
      
      // addPower switches the attack cooldown between normalCooldown and superCooldown.
      if (cooldownTimer >= cooldown)
      {
        int m = 0;
        if (i == 5)
        {
          // Holding up turns the kick into moves[8], the kick with the pi arc, unless the opponent
          // is pinned.
          m = keyHeld[3] && opponent.state != PREFINISH ? 8 : 6;
        }
        else
        {
          // Holding up close enough turns the punch into the moves[18] grab; otherwise it is the
          // basic moves[3] punch.
          m = keyHeld[3] && radius <= moves[18].reach && opponent.state != PREFINISH ? 18 : 3;
        }
        setMove(moves[m], true, false);
        setState(ATTACK);
      }
      break;
      case PREFINISH:
        // Each press adds 20, so five presses escape if none of the decay in update is counted;
        // escaping also releases the opponent from the finisher sequence or the turn.
        counter += 20;
        if (counter >= 100)
        {
          setState(GUARD);
          setMove(moves[10], true, false, 1);

          if (opponent.state == KO2 || opponent.isKicking())
          {
            opponent.setState(KICK);
          }
          else if (opponent.state == TURN)
          {
            opponent.setState(IDLE);
          }
        }
        break;
      default:
        break;
      }
      break;
    default:
      break;
    }
  }

  public final void onReleaseAction(int i)
  {
    // Releasing any direction leaves movement and guard states, then releaseHeldKeys re-sends the
    // keys still held so that movement resumes along them.
    switch (state)
    {
    case LEFT:
    case RIGHT:
    case HIT:
    case LEFT2:
      setState(IDLE);
      break;
    default:
      break;
    }
    releaseHeldKeys();
  }

  public void update(int dt, float secs)
  {
    // Attack presses are applied here before the positions are read, so they act on this frame's
    // state rather than inside the key event.
    if (pendingPunch)
    {
      pendingPunch = false;
      onAttackButton(4, true);
    }
    if (pendingKick)
    {
      pendingKick = false;
      onAttackButton(5, true);
    }
    // bearing and radius are recomputed from positions each frame, so changes made by attachTo or
    // by the other fighter's movement carry into this frame.
    bearing = opponent.position.angleTo(position);

    radius = position.distance(opponent.position);

    // state specific updates
    if (state == IDLE || state == LEFT || state == LEFT2 || state == RIGHT || state == HIT || state == ATTACK || state == TURN)
    {
      // not facing correct direction
      if (bearing < heading - 0.5f || bearing > heading + 0.5f)
      {
        turning = true;
        facingOk = false;
      }
      
      float comp = GameUtils.angleDelta(heading, bearing);

      if (turning)
      {
        // turn towards opponent
        if (bearing > heading - 0.005f && bearing < heading + 0.005f)
        {
          turning = false;
          facingOk = true;

          if (state == IDLE && moves[2].target.active)
          {
            // Lets the circling animation run to whichever end is nearer: with 20 frames at frame
            // 12 it plays forward, and at frame 8 backward, without restarting.
            boolean fd = moves[2].target.position > moves[2].target.frameCount >> 1;

            setMove(moves[2], fd, false, 0.5f, false);
          }

        }
        else if (bearing > heading - 0.5f && bearing < heading + 0.5f)
        {
          facingOk = true;
          releaseHeldKeys();
        }
        
        // restart moves[2] if it ended
        if (state == IDLE && !moves[2].target.active)
        {
          setMove(moves[2], true, true, 0.5f);
        }

        // The base rate is 7.853982 rad/s; at secs 0.05 that is 0.39 rad a frame, halved while
        // attacking and doubled in super mode.
        float turnSpeed = (!hidden ? 7.853982f : 1.9634955f) * secs;

        // attacking requires accuracy, it takes time to turn
        if (state == ATTACK)
        {
          turnSpeed /= 2;
        }
        if (superMode)
        {
          turnSpeed *= 2;
        }
        // Steps by at most turnSpeed toward the signed gap; with a gap of 0.2 rad and a step of
        // 0.39 rad it lands exactly on the bearing.
        float toHeading = turnSpeed >= Math.abs(comp) ? comp : (comp < 0.0f ? -turnSpeed : turnSpeed);

        heading += toHeading;

        heading = GameUtils.wrapAngle(heading);
      }
    }

    if (comboHits != 0 && state != ATTACK && state != FLASHKICK)
    {
      comboTimer += secs;
    }

    // A combo also ends at 5 hits; in super mode comboWindow is 1, so 1.2 s outside an attack ends
    // it.
    if (comboTimer > 1.2f * comboWindow || comboHits == 5)
    {
      finishCombo();
    }

    // super power mode
    if (superMode)
    {
      // calm: 0 -> 1 -> ...
      // insanity: 2 -> 3 -> ...
      switch (flashPhase)
      {
      case 0:
      case 2:
        {
          // alpha runs from 0 to 1 over 0.06 s in phase 0 and 0.15 s in phase 2; in phase 2 the
          // emissive colour fades from red toward black as alpha grows.
          float alpha = flashTimer / (flashPhase == 0 ? 0.06f : 0.14999999f);

          // done flashing
          if (alpha > 1)
          {
            flashTimer = 0;
            model.setHighlight(null);

            if (flashPhase == 0)
            {
              flashPhase = 1;
              flashDuration = 0.05f;
            }
            else
            {
              flashPhase = 3;
              flashDuration = 0.4f + 0.6f * (power / 100.0f);
            }
          }

          if (flashPhase == 2)
          {
            flashMaterial.setColor(Material.EMISSIVE, GameUtils.blendColor(0xff0000, 0x000000, alpha));
          }

          break;
        }
      case 1:
      case 3:
      if (flashTimer >= flashDuration)
      {
        flashTimer = 0;

        flashMaterial.setColor(Material.EMISSIVE, GameUtils.blendColor(0x000000, 0xff0000, 1.0f));
        model.setHighlight(flashMaterial);

        flashPhase = flashPhase == 1 ? 2 : 0;
      }
      break;
      default:
        break;
      }

      flashTimer += secs;

      // Power drains 6 per second in super mode, so a full meter lasts about 16.7 s, and 2 per
      // second otherwise.
      addPower(-(6.0f * secs));
    }
    else
    {
      addPower(-(2 * secs));
    }

    if (blockTimer != -1.0f)
    {
      blockTimer += secs;
    }

    tapTimer += secs;
    cooldownTimer += secs;
    
    
    // After 5 s in the states listed by isActiveState without hitting or being hit, the fighter
    // loses 5 health per second; both startSuperMove and applyHit reset chargeTime.
    if (isActiveState())
    {
      if (chargeTime < 5)
      {
        chargeTime += secs;
      }
      else
      {
        takeDamage(secs * 5.0f);
      }
    }
    else
    {
      chargeTime = 0;
    }

    switch (state)
    {
      case LEFT:
      case RIGHT:
      case LEFT2:
      case FLASHKICK:
      case TURN:
      {
        // The base step is moveSpeed, or a quarter of it while hidden; the LEFT2 dash and the
        // flash kick travel 2.5 times faster unless hidden.
        float moveDist = !hidden ? moveSpeed : moveSpeed * 0.25f;
        if ((state == LEFT2 || state == FLASHKICK) && !hidden)
        {
          moveDist *= 2.5f;
        }
        
        if (state != FLASHKICK)
        {
          // In TURN no key is needed: the sign of turnOffset picks the direction around the
          // opponent.
          if (keyHeld[0] && !keyHeld[1] || state == TURN && turnOffset <= 0)
          {
            if (state != TURN)
            {
              // Dividing by radius keeps the sideways speed constant. With moveDist 1, secs 0.05
              // and radius 3, bearing moves by 0.131 rad.
              float factor = (1.0f / radius);
              float incr = 7.853982f * moveDist * secs * factor;
              bearing -= incr;
            }
            else if (bearing == targetAngle)
            {
              heading = bearing;
              setState(KO2);
            }
            else
            {
              // turnOffset holds the signed arc still to travel. When it crosses zero, bearing
              // snaps to targetAngle, and reaching targetAngle switches to KO2.
              float factor = (1.0f / radius);
              float incr = 7.853982f * moveDist * secs * factor;
              bearing -= incr;
              turnOffset += incr;
              if (turnOffset >= 0.0f)
              {
                bearing = targetAngle;
              }
            }
          }
  
          if (keyHeld[1] && !keyHeld[0] || state == TURN && turnOffset > 0)
          {
            if (state != TURN)
            {
              float factor = 1.0f / radius;
              float incr = 7.853982f * moveDist * secs * factor;
              bearing += incr;
            }
            else if (bearing == targetAngle)
            {
              heading = bearing;
              setState(KO2);
            }
            else
            {
              float factor = 1.0f / radius;
              float incr = 7.853982f * moveDist * secs * factor;
              bearing += incr;
              turnOffset -= incr;
              
              if (turnOffset <= 0.0f)
              {
                bearing = targetAngle;
              }
            }
          }
  
          // Stepping back while the opponent's attack is aimed at this fighter puts it into HIT,
          // the guard, instead of moving.
          if (keyHeld[2] && !keyHeld[3] && state != TURN)
          {
            if (!isBlocking())
            {
              radius += 3.1f * moveDist * secs;
            }
            else
            {
              setState(HIT);
            }
          }
        }
        else if (kickTimer != -1.0f)
        {
          kickTimer += secs;
          
          if (kickTimer >= 0.15f)
          {
            setState(IDLE);
          }
        }

        // move in
        if ((keyHeld[3] || state == FLASHKICK) && state != TURN)
        {
          // Moving in runs at 6.2 times moveDist per second; a dash that reaches minX stops there
          // and returns to IDLE.
          radius -= 6.2f * moveDist * secs;
          if (state == LEFT2 && radius <= minX)
            {
              setState(IDLE);
            }
        }
        
        // flash kick lands once close enough
        if (state == FLASHKICK && !moveDone && radius <= minX)
        {
          // A flash kick resolves once on contact, but does not hit an opponent who is down or
          // pinned.
          if (opponent.state != PREFINISH && opponent.state != KO)
          {
            startSuperMove();
          }
          
          moveDone = true;
        }
        break;
      }
    case ATTACK:
      {
        if (!moveDone && currentMove.target.position >= currentMove.hitFrame)
        {
          // A hit resolves once, at the move's hit frame. It needs the opponent within the
          // move's reach and arc, and the opponent not in KO or GUARD. moves[13] only hits a
          // PREFINISH opponent and every other move never does; moves[3] and moves[18] miss an
          // opponent who is playing moves[8].
          if (radius <= currentMove.reach && isInReach(currentMove) && opponent.state != KO
              && opponent.state != GUARD && (opponent.state != PREFINISH && currentMove != moves[13] || opponent.state == PREFINISH && currentMove == moves[13])
              && ((currentMove == moves[18] || currentMove == moves[3]) && opponent.currentMove != opponent.moves[8] || currentMove == moves[8] || currentMove == moves[6] || currentMove == moves[13]))
          {
            startSuperMove();
          }
          
          moveDone = true;
        }
        break;
      }
      case HIT:
      {
        // The guard is kept only while an attack is aimed at this fighter or the block move is
        // playing; otherwise the fighter steps back.
        if (!isBlocking() && currentMove != moves[22])
        {
          setState(LEFT);
          setMove(moves[1], false, true, moveSpeed * 0.5f);
        }
        break;
      }
      case FINISH:
      {
        if (keyHeld[2] && isBlocking())
        {
          setState(HIT);
        }
        break;
      }
      case KO:
      {
        // knockback
        if (currentMove == moves[19])
        {
          // Knockback speed scales with the attacker's damageScale; at damageScale 1 the victim
          // slides 10 units a second until radius reaches maxX.
          radius += 10.0f * opponent.damageScale * secs;
        }

        // The damage held back by the grab lands at the reaction move's hit frame; attachTo can
        // resolve it first, and moveDone keeps it to one application.
        if (currentMove.target.position >= currentMove.hitFrame && !moveDone)
        {
          takeDamage(pendingDamage);
          pendingDamage = 0;
          moveDone = true;
        }
        break;
      }
      case PREFINISH:
      {
        // The escape meter decays 50 a second at full health, rising to 75 at zero; at health 40
        // it falls by 65 a second.
        counter -= (50 + 25 * (1 - health / 100.0f)) * secs;
        if (counter < 0)
        {
          counter = 0;
        }
        break;
      }
      case SPECIAL:
      {
        // SPECIAL moves away at twice the backward walking rate.
        radius += 3.1f * (moveSpeed * 2.0f) * secs;
        break;
      }
      default:
        break;
    }
    
    if (((FightScene)FightClub3DMIDlet.instance.currentScreen).state != 6)
    {
      renderNode.setRenderingEnable(!hidden);
    }
    hidden = false;
    
    // The clamp runs after all movement, so no state can push the fighters closer than minX or
    // farther than maxX.
    if (radius < minX)
    {
      radius = minX;
    }
    else if (radius > maxX)
    {
      radius = maxX;
    }

    // The fighter sits on a circle around the opponent at bearing, and keeps its own z.
    moveTo(opponent.position.x + (float)Math.cos(bearing) * radius, opponent.position.y + (float)Math.sin(bearing) * radius, position.z);
    
    // Converts heading to degrees and takes off headingOffset, a quarter turn by default, so the
    // model faces along its heading.
    angle = (float) Math.toDegrees(heading - headingOffset);
    
    // Acts on an animation end armed during this frame, using whatever move is playing now.
    if (pressLatch)
    {
      onSelect(currentMove.target);
    }
  }

  /**
   * Resolves a landed hit on the attacker's side and updates combo and power from what applyHit
   * returns.
   */
  private final void startSuperMove()
  {
    chargeTime = 0;
    float damage = opponent.applyHit(currentMove);

    // Only full-damage hits extend a combo. A guarded hit returns half of baseDamage, and the
    // moves[18] grab returns 0, so neither counts. The hit must also be the first of the combo or
    // land while comboOpen.
    if (damage == currentMove.baseDamage && (comboHits == 0 || comboOpen))
    {
      comboHits++;
      comboLanded = true;
    }

    if (!superMode)
    {
      // Power grows by twice the value applyHit returns: 18 for a full moves[3] hit, 9 for a
      // guarded one.
      addPower(damage * 2);
    }
  }

  /**
   * Called on the defender with the attacker's move. The hit value uses the attacker's own health:
   * with defenseFactor 0.5, health 60, baseDamage 6 and damageScale 1, the scale is 0.5 + 0.5 *
   * 0.6 = 0.8 and the damage 4.8.
   */
  public float applyHit(SpinController move)
  {
    chargeTime = 0;
    float damage = opponent.defenseFactor + (1 - opponent.defenseFactor) * (opponent.health / 100.0f);
    float hitDamage = damage * (move.baseDamage * opponent.damageScale);
    
    if (state == HIT && GameUtils.randomFloat() > dodgeChance)
    {
      setState(IDLE);
    }
    
    // Against a fighter who is not guarding, moves[18] holds its damage in pendingDamage until the
    // KO animation reaches its hit frame. It returns 0, so it gives no combo hit and no power.
    if (move == opponent.moves[18] && state != HIT)
    {
      FightClub3DMIDlet.instance.soundManager.play(1);
      // Score is added only when the attacker is the scene's leftFighter.
      if (opponent == ((FightScene)FightClub3DMIDlet.instance.currentScreen).leftFighter)
      {
        ((FightScene)FightClub3DMIDlet.instance.currentScreen).addScore(1500);
      }
      pendingDamage = hitDamage;
      setMove(moves[move.reactionMove], true, false, 1.0f);
      setState(KO);
      
      return 0;
    }
    else if (state == HIT)
    {
      FightClub3DMIDlet.instance.soundManager.play(0);
      // A guarded hit plays the block move and takes half damage, and returns half of baseDamage
      // so that it gives no combo hit.
      setMove(moves[22], true, false, 1.0f);
      takeDamage(hitDamage / 2);
      return move.baseDamage / 2;
    }
    else if (state != KO)
    {
      // bruise a random body part
      int pi = GameUtils.randomInt(0, model.offsets.length - 1);
      
      if (bodyColors[pi] < 1.0f)
      {
        // 0.3 per hit fills a part after four hits: 0.3, 0.6, 0.9, then 1.2, after which the part
        // stops changing.
        bodyColors[pi] += 0.3f;

        int color = GameUtils.blendColor(0xA47F5E, 0x760C0C, bodyColors[pi]);

        bytes[0] = (byte) ((color >> 16) & 0xff);
        bytes[1] = (byte) ((color >> 8) & 0xff);
        bytes[2] = (byte) (color & 0xff);
        // Writes one RGB entry at the part's offset in the model's colour buffer, blended from the
        // first colour toward the second by the bruise level.
        model.colors.set(model.offsets[pi], 1, bytes);
      }

      FightClub3DMIDlet.instance.soundManager.play(1);
      setMove(moves[move.reactionMove], true, false, 1.0f);

      // moves[8] and moves[16] knock down into KO; moves[13] hurts without changing the pinned
      // state; every other move staggers into FINISH.
      if (move == opponent.moves[8] || move == opponent.moves[16])
      {
        setState(KO);
        takeDamage(hitDamage);
      }
      else if (move == opponent.moves[13])
      {
        takeDamage(hitDamage);
      }
      else
      {
        setState(FINISH);
        takeDamage(hitDamage);
      }

      if (opponent == ((FightScene)FightClub3DMIDlet.instance.currentScreen).leftFighter)
      {
        // The 4000-point bonus needs the attacker to be at exactly full health and is given once
        // per fighter, through the won flag.
        if (opponent.health == 100 && !opponent.won)
        {
          ((FightScene)FightClub3DMIDlet.instance.currentScreen).addScore(4000);
          opponent.won = true;
        }
        if (move == opponent.moves[3])
        {
          ((FightScene)FightClub3DMIDlet.instance.currentScreen).addScore(1000);
        }
        else if (move == opponent.moves[6])
        {
          ((FightScene)FightClub3DMIDlet.instance.currentScreen).addScore(800);
        }
        else
        {
          ((FightScene)FightClub3DMIDlet.instance.currentScreen).addScore(600);
        }
      }
      return move.baseDamage;
    }
    return 0;
  }

  /**
   * Occurs when bone chain is used to attach this fighter to a node.
   */
  public void attachTo(BoneChain node, Vector3 position)
  {
    // Marker 0 hides the fighter for this frame. Marker 2 during a knockdown applies twice the
    // grab's base damage, 30 with the values in createMoves, and marks the move done.
    switch (node.markerIndex)
    {
    case 0:
      hidden = true;
      break;
    case 2:
      if (state == KO && !moveDone)
      {
        takeDamage(moves[18].baseDamage * 2);
        moveDone = true;
      }
      break;
    default:
      break;
    }
    // The position follows the bone chain except at marker 1 during KO; z is always kept.
    if (node.markerIndex == 1 && state != KO || node.markerIndex != 1)
    {
    this.position.set(position.x, position.y, this.position.z);

    // Being moved by a bone chain ends a pin turn.
    if (state == TURN)
    {
      setState(IDLE);
    }
    }
  }

  /**
   * Direction keys are applied at once, while punch and kick only set a flag that update handles
   * next.
   */
  public void press(int i)
  {
    press(i, true);
  }

  public void press(int i, boolean firstPress)
  {
    if (i == GameData.keyLeft)
    {
      keyHeld[0] = true;
      onAttackButton(0, firstPress);
    }
    else if (i == GameData.keyRight)
    {
      keyHeld[1] = true;
      onAttackButton(1, firstPress);
    }
    else if (i == GameData.keyDown)
    {
      keyHeld[2] = true;
      onAttackButton(2, firstPress);
    }
    else if (i == GameData.keyUp)
    {
      keyHeld[3] = true;
      onAttackButton(3, firstPress);
    }
    else if (i == GameData.keyPunch)
    {
      pendingPunch = true;
    }
    else if (i == GameData.keyKick)
    {
      pendingKick = true;
    }
  }

  public void release(int i)
  {
    if (i == GameData.keyUp) {}
    if (i == GameData.keyLeft && keyHeld[0])
    {
      keyHeld[0] = false;
      onReleaseAction(0);
    }
    else if (i == GameData.keyRight && keyHeld[1])
    {
      keyHeld[1] = false;
      onReleaseAction(1);
    }
    else if (i == GameData.keyDown && keyHeld[2])
    {
      keyHeld[2] = false;
      onReleaseAction(2);
    }
    else if (i == GameData.keyUp && keyHeld[3])
    {
      keyHeld[3] = false;
      // Releasing up passes 0 as the button; onReleaseAction does not read it, so only the state
      // and the held keys matter.
      onReleaseAction(0);
    }
  }

  /**
   * Runs exit actions for the old state, stores the new one, then runs entry actions. Exit actions
   * often start a closing animation, so an entry action that calls setMove replaces it.
   */
  public final void setState(int state)
  {
    // leave the current state
    switch (this.state)
    {
    case LEFT:
    case RIGHT:
      if (state == IDLE)
      {
        // Lets the walk or circle animation finish at its nearer end at moveSpeed instead of
        // snapping back to idle.
        int im = this.state == LEFT ? 1 : 2;
        boolean fd = moves[im].target.position > moves[im].target.frameCount >> 1;
        setMove(moves[im], fd, false, moveSpeed, false);        
      }
      break;
    // Falls through into ATTACK, so leaving a flash kick also settles the combo.
    case FLASHKICK:
      if (state == IDLE)
      {
        setMove(moves[16], false, false, moveSpeed, false);
      }
    case ATTACK:
      // A move that landed keeps the combo alive and restarts its timer; one that missed ends the
      // combo.
      if (comboLanded)
      {
        comboTimer = 0;
      }
      else
      {
        finishCombo();
      }
      comboOpen = false;
      break;
    // Falls through into FINISH, so leaving the guard or a stagger sets turning and the fighter
    // realigns with the opponent.
    case HIT:
      if (state == IDLE)
      {
        setMove(moves[5], false, false, moveSpeed, false);
      }
    case FINISH:
      turning = true;
      break;
    case LEFT2:
    case SPECIAL:
      if (state == IDLE)
      {
        setMove(moves[0], true, true, 1);
      }
      break;
    default:
      break;
    }

    this.state = state;

    // enter the new state
    switch (this.state)
    {
    case ATTACK:
    case FLASHKICK:
      // A new attack can extend the combo only when it starts within 1.2 times comboWindow of the
      // last one.
      if (comboTimer <= 1.2f * comboWindow)
      {
        comboOpen = true;
      }
      comboLanded = false;
      moveDone = false;
      break;
    case HIT:
      setMove(moves[5], true, false);
      // Entering the guard shows the last frame of moves[5] at once instead of playing it.
      currentMove.target.setFrame(currentMove.target.frameCount - 1, ((FightScene)FightClub3DMIDlet.instance.currentScreen).getElapsed());
      moveDone = false;
      break;
    case FINISH:
      moveDone = false;
      break;
    case KO:
      moveDone = false;
      break;
    case PREFINISH:
      counter = 0;
      break;
    case KO2:
      setMove(moves[12], true, false, 1.0f);
      break;
    case PREKICK:
      ((World3DScreen)FightClub3DMIDlet.instance.currentScreen).world.setActiveCamera((Camera) ((World3DScreen)FightClub3DMIDlet.instance.currentScreen).world.find((node.getUserID() == 425012670) ? 435148881 : 646156143));
      ((FightScene)FightClub3DMIDlet.instance.currentScreen).setFightersVisible(false);
      break;
    case KICK:
      ((World3DScreen)FightClub3DMIDlet.instance.currentScreen).world.setActiveCamera((Camera) ((World3DScreen)FightClub3DMIDlet.instance.currentScreen).world.find(653251478));
      ((FightScene)FightClub3DMIDlet.instance.currentScreen).setFightersVisible(true);
      setMove(moves[12], false, false, 1.0f, false);
      break;
    case TURN:
      // The target is the point behind the pinned opponent, opposite their heading; turnOffset's
      // sign picks which way to circle and which way moves[2] plays.
      targetAngle = GameUtils.wrapAngle(opponent.heading - 3.1415927f);
      turnOffset = GameUtils.angleDelta(bearing, targetAngle);
      
      setMove(moves[2], turnOffset > 0.0f, true);
      break;
    default:
      break;
    }
  }

  /**
   * Re-sends each held direction with firstPress false, so the state machine picks up held keys
   * after a state change without starting a double-tap move.
   */
  public final void releaseHeldKeys()
  {
    if (keyHeld[0])
    {
      press(GameData.keyLeft, false);
    }
    
    if (keyHeld[1])
    {
      press(GameData.keyRight, false);
    }
    
    if (keyHeld[2])
    {
      press(GameData.keyDown, false);
    }

    if (keyHeld[3])
    {
      press(GameData.keyUp, false);
    }
  }

  /**
   * Called when combo ends
   */
  private final void finishCombo()
  {
    // Only combos of two or more hits count: 3 hits add 22.5 power outside super mode and notify
    // the scene.
    if (comboHits > 1)
    {
      if (!superMode)
      {
      addPower(comboHits * 7.5f);
      }
      ((FightScene)FightClub3DMIDlet.instance.currentScreen).onHit(this);
    }

    comboHits = 0;
    comboTimer = 0;
  }

  /**
   * Adds to the power meter, entering or leaving super mode at its limits.
   */
  private final void addPower(float p)
  {
    power += p;
    
    // Only the calls from startSuperMove and finishCombo add power, and both skip super mode, so
    // this branch runs once per super period. Super mode sets all four stats to 1 and starts the
    // flash cycle at phase 0.
    if (power >= 100)
    {
      power = 100;
      superMode = true;
      moveSpeed = 1;
      damageScale = 1;
      defenseFactor = 1;
      comboWindow = 1;
      cooldown = superCooldown;
      flashPhase = 0;
      flashTimer = 0.0f;
      flashMaterial.setColor(Material.EMISSIVE, GameUtils.blendColor(0x000000, 0xff0000, 1.0f));
      model.setHighlight(flashMaterial);
    }
    else if (power < 0)
    {
      power = 0;
      if (superMode)
      {
        model.setHighlight(null);
        superMode = false;
        moveSpeed = model.statRange;
        damageScale = model.statDamage;
        defenseFactor = model.statDefense;
        comboWindow = model.statSpeed;
        cooldown = normalCooldown;
        model.setHighlight(null);
      }
    }
  }

  private final void takeDamage(float amt)
  {
    health -= amt;
    // At zero health the other fighter is set to GUARD. A fighter that is down or pinned ends the
    // round at once; otherwise it plays moves[11] in WIN first, and the end of that move ends the
    // round.
    if (health <= 0)
    {
      opponent.setState(GUARD);
      if (state == KO || state == PREFINISH)
      {
        onKo(this);
      }
      else
      {
        setState(WIN);
        setMove(moves[11], true, false, 1.0f);
      }
    }
  }
  
  /**
   * Called on the losing fighter. A running finisher is closed through KICK first, so the camera
   * and visibility are restored before the winner goes to GUARD.
   */
  public void onKo(Fighter loser)
  {
    if (opponent.isKicking())
    {
      opponent.setState(KICK);
    }
    
    opponent.setState(GUARD);
    
    setState(IDLE2);
    superMode = false;      
    model.setHighlight(null);
    ((FightScene)FightClub3DMIDlet.instance.currentScreen).finishRound(loser);
  }

  public final void setMove(SpinController node, boolean fd, boolean loop)
  {
    setMove(node, fd, loop, moveSpeed, true);
  }
  
  public final void setMove(SpinController node, boolean fd, boolean loop, float speed)
  {
    setMove(node, fd, loop, speed, true);
  }

  /**
   * Stops the playing move and starts the new one; reset rewinds it to frame 0, and false lets a
   * move continue from its current frame, as the half-way direction choices need.
   */
  public final void setMove(SpinController node, boolean fd, boolean loop, float speed, boolean reset)
  {
    if (currentMove != null)
    {
      if (currentMove == moves[1]) {}
      currentMove.target.stop();
      
      pressLatch = false;
    }

    if (reset)
    {
      node.target.position = 0;
    }

    // negative speed plays backwards
    float dur = fd ? speed : -speed;

    currentMove = node;
    currentMove.advance(dur, loop);
  }

  /**
   * Clears every move's listener so that no further end events reach this fighter, then removes
   * the model that activate added.
   */
  public final void detach()
  {
    model.tickParts();
    
    for (int i = 0; i < moves.length; i++)
    {
      moves[i].target.listener = null;
    }

    ((Group)node).removeChild(model.root);
  }

  /**
   * True while pinned or while playing moves[14], the reaction to the finishing kick.
   */
  public final boolean isFinisher()
  {
    return state == PREFINISH || currentMove == moves[14];
  }

  public final boolean isKicking()
  {
    return state == PREKICK || currentMove == moves[13];
  }

  /**
   * True while the opponent's attack has not resolved, this fighter is within its reach and the
   * opponent faces within its maxAngle, or while the opponent is flash kicking.
   */
  public final boolean isBlocking()
  {
    return !opponent.moveDone && ((opponent.state == ATTACK && radius <= opponent.currentMove.reach
      && Math.abs(GameUtils.angleDelta(opponent.heading, opponent.bearing)) < opponent.currentMove.maxAngle) || opponent.state == FLASHKICK);
  }

  public final boolean isActiveState()
  {
    switch (state)
    {
    case IDLE:
    case LEFT:
    case RIGHT:
    case ATTACK:
    case HIT:
    case FINISH:
    case PREFINISH:
    case LEFT2:
    case SPECIAL:
      
      return true;
    default:
      return false;
    }
  }

  public final boolean isInReach(SpinController move)
  {
    // A move reaches when this fighter's heading is within maxAngle of its bearing; moves[12] also
    // needs this fighter's bearing within maxAngle of the point behind the opponent.
    if (Math.abs(GameUtils.angleDelta(heading, bearing)) < move.maxAngle)
    {
      if (move != moves[12])
      {
        return true;
      }
      // moves[12] also needs both fighters facing the same way
      float realAngle = GameUtils.wrapAngle(opponent.heading - 3.1415927f);
      if (Math.abs(GameUtils.angleDelta(bearing, realAngle)) < move.maxAngle)
      {
        return true;
      }
    }
    
    return false;
  }
}
