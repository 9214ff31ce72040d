/**
 * Drives a Fighter by pressing and releasing keys the way a player would, using a numbered plan
 * kept apart from the Fighter's own state. update runs the parent step and lets decide pick a plan
 * while the plan is 0 and the fighter can act. Once stateDelay has passed since the plan began,
 * update runs that plan's branch, which presses keys, grows progress toward targetAmount and goes
 * back to plan 0 when done. setState rolls per-plan targets and resets the shared counters, so
 * planAction stores moveIndex and turnKey before calling it. Random choices go through chance,
 * which scales each probability by GameData.currentSpeed().
 */
public class FighterAI extends Fighter {
    public float stateTime = 0.0F;
    public float stateDelay = 0.0F;
    /**
     * Hides Fighter's field of the same name: this.state is the AI plan, while super.state and
     * opponent.state are the Fighter state compared with constants such as HIT.
     */
    public int state = 0;
    public int switchCount = 0;
    public float timer = 0.0F;
    public int moveIndex;
    public int turnKey;
    public float waitTime;
    /**
     * Amount of turning or holding a plan must build up in progress; -1 in plans 4 and 5 makes
     * that test pass at once.
     */
    public float targetAmount;
    public float progress;
    public SpinController lastMove = null;
    public final Vector3 rayDirection = new Vector3();

    public FighterAI(int id, CharacterModel model) {
        super(id, model);
    }

    public void update(int time, float delta) {
        super.update(time, delta);
        this.turnInput = 0.0F;
        this.stateTime += delta;
        if(this.canAct()) {
            if(this.state == 0) {
                this.decide();
            } else if(this.isBlocking() && !this.isFinisher()) {
                this.respondToAttack();
            }
        } else if(this.isFinisher() && this.state != 1) {
            this.setStateNow(1);
        }

        if(this.state != 0 && this.stateTime > this.stateDelay) {
            this.timer += delta;
            switch(this.state) {
            case 1:
                if(this.isFinisher()) {
                    // The punch interval shrinks as speed rises: at currentSpeed 0.5 it is 0.12 +
                    // 0.09 = 0.21 seconds.
                    if(this.timer > 0.12F + 0.18F * (1.0F - GameData.currentSpeed())) {
                        this.press(GameData.keyPunch);
                        this.timer = 0.0F;
                    }
                } else {
                    this.setStateNow(0);
                }
                return;
            case 2:
                if(this.progress < this.targetAmount) {
                    // Progress counts only once the turn key is down; keyHeld[0] and keyHeld[1]
                    // track the two turn keys.
                    if(this.turnKey == GameData.keyLeft && !this.keyHeld[0] || this.turnKey == GameData.keyRight && !this.keyHeld[1]) {
                        this.press(this.turnKey);
                    } else {
                        // The first tick only presses the key. The break then sends the plan to
                        // the reach check below even while it is still turning.
                        this.progress = this.progress + 7.853982F * this.moveSpeed * delta;
                    }
                } else {
                    this.release(this.turnKey);
                }
                break;
            case 3:
                // When close enough, the fighter strikes with onAttackButton(5, false) if the
                // opponent can be hit. Otherwise up is tapped again on each tick unless the
                // fighter is in LEFT2.
                if(this.radius <= 2.0F) {
                    if(this.opponent.isActiveState() && this.opponent.state != PREFINISH) {
                        this.onAttackButton(5, false);
                    }

                    this.setStateNow(0);
                } else if(super.state != LEFT2) {
                    this.release(GameData.keyUp);
                    this.press(GameData.keyUp);
                }
                return;
            case 4:
            case 5:
                break;
            case 6:
                // After letting go of up, keyDown is pressed whenever keyHeld[2] is clear; the
                // plan lasts until blocking ends.
                if(!this.keyHeld[2]) {
                    this.release(GameData.keyUp);
                    this.press(GameData.keyDown, false);
                }

                if(!this.isBlocking()) {
                    this.setStateNow(0);
                }
                return;
            case 7:
                if(!this.isBlocking()) {
                    this.setStateNow(0);
                }
                return;
            case 8:
                if(this.opponent.isFinisher() && this.isKicking()) {
                    // Punches at most every 0.14 s while the opponent is in a finisher and this
                    // fighter is kicking.
                    if(this.timer > 0.14F) {
                        this.press(GameData.keyPunch);
                        this.timer = 0.0F;
                    }
                } else {
                    this.setStateNow(0);
                }
                return;
            case 9:
                if(this.timer >= this.waitTime) {
                    this.setStateNow(0);
                }
                return;
            case 10:
            case 14:
                if(this.progress < this.targetAmount) {
                    if(this.turnKey == GameData.keyLeft && !this.keyHeld[0] || this.turnKey == GameData.keyRight && !this.keyHeld[1]) {
                        this.press(this.turnKey);
                        return;
                    }

                    this.progress = this.progress + 7.853982F * this.moveSpeed * delta;
                    return;
                }

                if(this.state == 14) {
                    // Plan 14 turns in steps of 0.5 until the line to the opponent is clear. It
                    // resets progress for another step until timer reaches 6 s, then flips the
                    // turn key once and resets timer. After the flip it only re-checks the line,
                    // leaving when the line is clear or after another 6 s.
                    if(!this.hasClearLine()) {
                        if(this.switchCount == 0) {
                            if(this.timer < 6.0F) {
                                this.progress = 0.0F;
                                return;
                            }

                            this.timer = 0.0F;
                            this.release(this.turnKey);
                            this.turnKey = this.turnKey == GameData.keyLeft ? GameData.keyRight : GameData.keyLeft;
                            ++this.switchCount;
                        } else if(this.timer >= 6.0F) {
                            this.setStateNow(0);
                        }
                    } else {
                        this.setStateNow(0);
                    }
                } else {
                    this.setStateNow(0);
                }
                return;
            case 11:
            case 13:
                if(this.progress < this.targetAmount) {
                    // keyDown is pressed first; progress then grows at 3.1 times moveSpeed per
                    // second.
                    if(!this.keyHeld[2]) {
                        this.press(GameData.keyDown, false);
                        return;
                    }

                    this.progress = this.progress + 3.1F * this.moveSpeed * delta;
                    return;
                }

                this.setStateNow(0);
                return;
            case 12:
                this.release(GameData.keyUp);
                this.release(GameData.keyDown);
                this.press(GameData.keyDown);
                this.release(GameData.keyDown);
                this.press(GameData.keyDown);
                this.setStateNow(0);
                return;
            default:
                return;
            }

            // states 2, 4 and 5 continue here once the chosen move is in range
            if(this.radius <= this.moves[this.moveIndex].reach) {
                if(this.state == 4) {
                    // Plan 4 puts the fighter into TURN unless it is already in TURN, KO2 or KICK,
                    // or is kicking. It ends once the kick starts or the opponent leaves its
                    // finisher.
                    if(this.opponent.isFinisher()) {
                        if(super.state != TURN && super.state != KO2 && super.state != KICK && !this.isKicking()) {
                            super.setState(TURN);
                        } else if(this.isKicking()) {
                            this.setStateNow(0);
                        }
                    } else {
                        this.setStateNow(0);
                    }
                } else if(this.progress >= this.targetAmount && this.isInReach(this.moves[this.moveIndex]) && super.state != ATTACK) {
                    if(this.moveIndex == 18 || this.moveIndex == 8) {
                        this.press(GameData.keyUp);
                    }

                    if(!this.opponent.isFinisher() && this.opponent.isActiveState()) {
                        switch(this.moveIndex) {
                        case 3:
                        case 18:
                            this.onAttackButton(4, true);
                            break;
                        case 6:
                        case 8:
                        case 12:
                            this.onAttackButton(5, true);
                        }
                    }

                    this.setStateNow(0);
                }
            } else if(this.radius > 3.5F) {
                this.setStateNow(0);
            } else if(!this.keyHeld[3]) {
                this.press(GameData.keyUp, false);
            }
        }

    }

    /**
     * Checks in priority order: own finisher, then block, then punishing a finisher while kicking,
     * then distance. Within 3.5 an idle plan may win. Otherwise an active opponent gets plan 4 if
     * it is in a finisher, plan 5 if power is nonzero and the block roll passes, or else plan 2.
     * Farther out, the dodge roll picks an immediate plan 3 over a delayed plan 2.
     */
    private final void decide() {
        if(this.isFinisher()) {
            this.setStateNow(1);
        } else if(this.isBlocking()) {
            this.respondToAttack();
        } else if(this.opponent.isFinisher() && this.isKicking()) {
            this.setStateNow(8);
        } else if(this.radius <= 3.5F) {
            if(!this.tryIdleMove()) {
                if(this.opponent.isActiveState()) {
                    if(this.opponent.isFinisher()) {
                        this.planAction(4, false);
                    } else {
                        if(this.power != 0 && this.chance(GameData.blockFactors[GameData.opponentFighter])) {
                            this.planAction(5, false);
                            return;
                        }

                        this.planAction(2, false);
                    }
                }
            }
        } else if(this.radius > 3.5F && !this.tryIdleMove()) {
            if(this.chance(GameData.dodgeFactors[GameData.opponentFighter])) {
                this.planActionNow(3);
            } else {
                this.planAction(2, false);
            }
        }

    }

    /**
     * Plan 0 first releases all keys. Against the opponent's moves 3 or 18, a 0.3 roll counters
     * with plan 5 and move 8, which is set after planActionNow because planAction overwrites
     * moveIndex.
     */
    private final void respondToAttack() {
        this.setStateNow(0);
        if(this.opponent.currentMove == this.opponent.moves[3] || this.opponent.currentMove == this.opponent.moves[18]) {
            if(this.chance(0.3F)) {
                this.planActionNow(5);
                this.moveIndex = 8;
                return;
            }
        }

        this.defend();
    }

    private final void planActionNow(int nextState) {
        this.planAction(nextState, true);
    }

    /**
     * Plan 2 rolls a move from the opponent's hitWindows row, a turn side and a turn of up to
     * 1.5707964. Plan 4 uses move 12 and turns left when angleDelta from heading to
     * opponent.heading - 3.1415927 is negative. Plan 5 draws an in-reach move from missWindows and
     * drops to plan 0 when that gives 0. A plan 2 or 5 move out of reach becomes move 8 in plan 5
     * on a 0.75 roll.
     */
    private final void planAction(int nextState, boolean immediate) {
        if(nextState == 2) {
            this.moveIndex = GameData.hitWindows[GameData.opponentFighter][GameUtils.randomInt(0, GameData.hitWindows[GameData
                    .opponentFighter].length - 1)];
            this.turnKey = GameUtils.randomBoolean()?GameData.keyLeft:GameData.keyRight;
            this.targetAmount = GameUtils.randomFloat() * 1.5707964F;
        } else if(nextState == 4) {
            this.moveIndex = 12;
            this.turnKey = GameUtils.angleDelta(this.heading, this.opponent.heading - 3.1415927F) < 0.0F?GameData.keyLeft:GameData.keyRight;
            this.targetAmount = -1.0F;
        } else if(nextState == 5) {
            this.moveIndex = this.pickMoveInRange(GameData.missWindows[GameData.opponentFighter]);
            if(this.moveIndex == 0) {
                nextState = 0;
            }

            this.targetAmount = -1.0F;
        }

        if(nextState == 2 || nextState == 5) {
            if(!this.isInReach(this.moves[this.moveIndex]) && this.chance(0.75F)) {
                this.moveIndex = 8;
                nextState = 5;
            }
        }

        this.setState(nextState, immediate);
    }

    private final void setStateNow(int newState) {
        this.setState(newState, true);
    }

    /**
     * Plan 0 releases all four direction keys, and plans 9, 10, 11, 13 and 14 roll their own
     * targets. A delayed start waits up to 1 - currentSpeed() seconds, for example up to 0.75 s at
     * speed 0.25.
     */
    private final void setState(int newState, boolean immediate) {
        if(newState == 0) {
            this.release(GameData.keyLeft);
            this.release(GameData.keyRight);
            this.release(GameData.keyDown);
            this.release(GameData.keyUp);
        } else if(newState == 9) {
            this.waitTime = GameUtils.randomFloat() * 1.5F;
        } else if(newState == 13) {
            this.targetAmount = GameUtils.randomFloat() * 3.0F;
        } else if(newState == 11) {
            this.targetAmount = GameUtils.randomFloat() * 3.0F * (1.0F - GameData.currentSpeed());
        } else if(newState == 10) {
            this.targetAmount = GameUtils.randomFloat() * 1.5707964F;
            this.turnKey = GameUtils.randomBoolean()?GameData.keyLeft:GameData.keyRight;
        } else if(newState == 14) {
            this.targetAmount = 0.5F;
        }

        this.state = newState;
        if(immediate) {
            this.stateDelay = 0.0F;
        } else {
            this.stateDelay = GameUtils.randomFloat() * 1.0F * (1.0F - GameData.currentSpeed());
        }

        this.progress = 0.0F;
        this.switchCount = 0;
        this.stateTime = 0.0F;
        this.timer = 0.0F;
    }

    /**
     * The hit must leave the fighter in HIT and the kick roll must pass. Then an opponent with
     * power at least 2 + 3 × (1 - currentSpeed()), which is 3.5 at speed 0.5, brings plan 12 on a
     * 0.8 roll, or plan 11 otherwise. A weaker opponent draws a plan 5 counter, switched to move 8
     * on a 0.75 roll when the hit came from its move 8.
     */
    public final float applyHit(SpinController move) {
        float result = super.applyHit(move);
        this.lastMove = move;
        if(super.state == HIT && this.chance(GameData.kickFactors[GameData.opponentFighter])) {
            if(this.opponent.power >= 2.0F + 3.0F * (1.0F - GameData.currentSpeed())) {
                if(this.chance(0.8F)) {
                    this.setStateNow(12);
                } else {
                    this.setStateNow(11);
                }
            } else {
                this.planActionNow(5);
                if(this.lastMove == this.opponent.moves[8] && this.chance(0.75F)) {
                    this.moveIndex = 8;
                }
            }
        }

        return result;
    }

    public final void attachTo(BoneChain bone, Vector3 point) {
        super.attachTo(bone, point);
        // Plans 2, 3 and 5 restart as plan 14 after a reset to 0 that releases the keys, which
        // setState(14) alone would not do; other plans re-decide at once.
        if((this.canAct() || this.state == 5) && this.state != 14) {
            if(this.state != 5 && this.state != 2 && this.state != 3) {
                this.setStateNow(0);
                this.decide();
            } else {
                this.setStateNow(0);
                this.setStateNow(14);
            }
        }

    }

    private final void defend() {
        // On a 0.9 roll the fighter enters HIT through Fighter's one-argument setState and holds
        // down in plan 6; otherwise plan 7 just waits for blocking to end.
        if(this.chance(0.9F)) {
            super.setState(HIT);
            this.setStateNow(6);
        } else {
            this.setStateNow(7);
        }

    }

    private final boolean tryIdleMove() {
        // No idle plan when the opponent is in a finisher or KO, or when the jump roll passes.
        // Otherwise a first coin flip gives a turn in plan 10, and a second picks between waiting
        // in 9 and holding down in 13.
        if(this.opponent.isFinisher() || this.opponent.state == KO || this.chance(GameData.jumpFactors[GameData.opponentFighter])) {
            return false;
        } else {
            int nextState = GameUtils.randomBoolean()?9:10;
            if(nextState == 9) {
                nextState = GameUtils.randomBoolean()?9:13;
            }

            this.setStateNow(nextState);
            return true;
        }
    }

    private final boolean canAct() {
        // Always false in the tutorial scene; plans 5, 6, 7 and 12 also hold off new decisions
        // until they end.
        return ((FightScene)FightClub3DMIDlet.instance.currentScreen).isTutorial?false:super.state != GUARD && super.state != KO && super
                .state != FLASHKICK && super.state != WIN && super.state != KO2 && super.state != KICK && super.state != IDLE2 && this.state != 12 && this.state != 6 && this
                .state != 7 && this.state != 5;
    }

    /**
     * Collects the ids whose reach covers radius and draws one: with ids {3, 6, 8} and only 6 and
     * 8 in reach, inRange starts {6, 8} and the draw is randomInt(0, 1).
     */
    private final int pickMoveInRange(int[] moveIds) {
        int[] inRange = new int[moveIds.length];
        int count = 0;

        for(int i = 0; i < moveIds.length; ++i) {
            if(this.radius <= this.moves[moveIds[i]].reach) {
                inRange[count] = moveIds[i];
                ++count;
            }
        }

        return inRange[GameUtils.randomInt(0, count - 1)];
    }

    /**
     * At currentSpeed 0.5, a factor of 0.3 passes when the draw is below 0.15.
     */
    private final boolean chance(float factor) {
        return GameUtils.randomFloat() < GameData.currentSpeed() * factor;
    }

    // casts a ray towards the opponent; true when nothing is in the way
    private boolean hasClearLine() {
        // The direction runs from this fighter to the opponent and is not normalised; the pick
        // result lands in the shared GameUtils.rayHit.
        this.rayDirection.copyFrom(this.opponent.position);
        this.rayDirection.subtract(this.position);
        ((FightScene)FightClub3DMIDlet.instance.currentScreen).markerGroup.pick(-1, this.position.x, this.position.y, this.position.z,
                                                                                 this.rayDirection.x, this.rayDirection.y,
                                                                                 this.rayDirection.z, GameUtils.rayHit);
        return GameUtils.rayHit.getIntersected() == null;
    }
}
