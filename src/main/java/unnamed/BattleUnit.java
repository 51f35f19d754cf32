package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * One combatant on the battle field. Mode 0 units are built from the Player and write health back
 * to it. Mode 1 units are built from a Cell template and scaled by level.
 */
public class BattleUnit
{

    /**
     * info must be set before loadSprite and loadStats, since both read it. loadSprite
     * must run before loadStats, because loadStats calls setState, which reads the sheet.
     */
    public BattleUnit(Player player, int x, int y)
    {
        // Init player
        this.player = player;
        this.player.prepare();

        // Set info
        this.info = this.player.info;

        // Set mode
        this.mode = 0;

        // Load sprite
        this.loadSprite(this.info.intro, this.info.introLines);

        // Set coords
        this.homeX = this.posX = x;
        this.homeY = this.posY = y;

        // Set bools
        this.dead = false;
        this.selected = false;
        this.wasHit = false;
        this.finishedAttack = false;
        this.blocking = false;

        // Enable unit
        this.visible = true;

        // Clear override damage
        this.overrideDamage = 0;

        // Apply default stats
        this.loadStats(player);

        // Reset effect timers and boosts
        this.resetEffects();

        // Start idle animation
        this.setState(0);
    }

    /**
     * The multiplier comes from info, not from the player. This also resets effects and
     * the animation, so calling it mid-battle clears any running boosts.
     */
    public void loadStats(Player player)
    {
        // Load stats
        this.speed = player.speed;
        this.health = player.hp;
        this.maxHealth = player.maxHp;
        this.mp = player.mp;
        this.maxMp = player.maxMp;
        this.damageMin = player.attackMin;
        this.damageMax = player.attackMax;
        this.magicAttackMin = player.magicAttackMin;
        this.magicAttackMax = player.magicAttackMax;
        this.dodge = player.dodge;
        this.critChance = player.critical;
        this.chargeChance = player.chargeChance;
        this.stunChance = player.stunChance;
        this.counterChance = player.counterChance;
        this.blockChance = player.blockChance;
        this.pushChance = player.pushChance;
        this.multiplier = this.info.moveType;

        // Player is never armored
        this.armored = false;

        // Set side
        this.side = player.info.kind;

        // Reset effect timers and boosts
        this.resetEffects();

        // Start idle animation
        this.setState(0);

        // Reset to frame direction 1
        this.direction = 1;
        this.sequenceOffset = 0;
    }

    /**
     * Only the copy on the player is raised to 1. This unit's own health can stay at 0 and dead
     * stays true.
     */
    public void syncPlayer()
    {
        // Conserve changes of stats in game
        this.player.hp = this.health;
        this.player.mp = this.mp;
        if (this.player.hp <= 0)
        {
            // Keep the player alive with at least 1 health
            this.player.hp = 1;
        }
    }

    public void resetHealth()
    {
        // Reset health
        this.health = this.maxHealth;
        this.mp = this.maxMp;
    }

    /**
     * player is never set on this path and stays null. Members that read player, such as
     * pickProjectile, are only usable on mode 0 units.
     */
    public BattleUnit(Cell cell, int x, int y, int level)
    {
        // Set template
        this.template = cell.template;

        // Set mode to battle unit for enemy
        this.mode = 1;

        // Set side
        this.side = this.template.aiType;

        // Load sprite
        this.loadSprite(this.template.description, this.template.descriptionLines);

        // Set coords
        this.homeX = this.posX = x;
        this.homeY = this.posY = y;

        // Set bools
        this.wasHit = false;
        this.finishedAttack = false;
        this.flagged = false;

        // Enable unit
        this.visible = true;

        // Clear override damage
        this.overrideDamage = 0;

        // Apply default stats
        this.loadTemplate(level);

        // Scale to current level
        this.scaleToLevel(level);

        // Reset to frame direction 0
        this.direction = 0;
        this.sequenceOffset = 0;
    }

    /**
     * Here speed holds the level as given. scaleToLevel overwrites it with the rolled level unless
     * the unit is armored. Mp values are not taken from the template.
     */
    public void loadTemplate(int level)
    {
        this.speed = level;
        this.health = this.template.hp;
        this.maxHealth = this.template.hp;
        this.damageMin = this.template.attack;
        this.damageMax = this.template.defense;
        this.magicAttackMin = this.template.magicAttack;
        this.magicAttackMax = this.template.speed;
        this.dodge = this.template.level;
        this.critChance = this.template.critRate;
        this.chargeChance = this.template.resistWind;
        this.stunChance = this.template.resistEarth;
        this.counterChance = this.template.resistThunder;
        this.blockChance = this.template.resistPoison;
        this.armored = this.template.enabled;
        this.multiplier = this.template.layer;
    }

    /**
     * Growth adds to the current stats. loadTemplate must run first, or a second call compounds on
     * the already grown values. Example: base health 20, healthGrowth 3, rolled speed 4 gives
     * health and maxHealth 32.
     */
    public void scaleToLevel(int level)
    {
        // Armored units do not grow
        if (!this.armored)
        {
            // Roll a level around the given one, at least 1, and grow stats once per level
            this.speed = Collision.random(level - 1, level + 1);
            // The floor of 1 guarantees at least one growth step. It also keeps speed nonzero,
            // which matters because attackTarget divides by it.
            this.speed = this.speed > 1 ? this.speed : 1;
            for (int i = 0; i < this.speed; i++)
            {
                this.health += this.template.mp;
                // Only the value after the last pass matters. displayHealth starts equal to
                // maxHealth so the enemy health bar begins full.
                this.displayHealth = this.maxHealth = this.health;
                this.damageMin += this.template.growth;
                this.damageMax += this.template.growth;
                this.magicAttackMin += this.template.element;
                this.magicAttackMax += this.template.element;
                this.critChance += this.template.resistFire;
                this.dodge += this.template.resistWater;
            }
        }
        else
        {
            this.speed = level;
            this.displayHealth = this.maxHealth = this.health;
        }
    }

    public void resetPosition()
    {
        this.posX = this.homeX;
        this.posY = this.homeY;
    }

    /**
     * Places this unit half a leader frame width to the left when direction is 0, otherwise to the
     * right. The unit sits one pixel below the leader. leader must be set first.
     */
    public void followLeader()
    {
        // Sync position after leader
        if (this.direction == 0)
        {
            this.posX = (this.leader.posX - (this.leader.frameWidth >> 1));
            this.posY = this.leader.posY + 1;
        }
        else
        {
            this.posX = (this.leader.posX + (this.leader.frameWidth >> 1));
            this.posY = this.leader.posY + 1;
        }
    }

    public void setLeader(BattleUnit leader)
    {
        this.leader = leader;
    }

    public void clearDamage()
    {
        this.damageTaken = 0;
    }

    /**
     * Red starts part way up so the flash reads as red before the other channels catch up.
     */
    public void startTint()
    {
        this.tintRed = 160;
        this.tintBlue = 0;
        this.tintGreen = 0;
        this.tinting = true;
    }

    /**
     * The knockback step is maxHealth / 30. Example: maxHealth 90 takes 3 per call, so knockback
     * 30 is gone in 10 calls. With maxHealth below 30 the step is 0 and knockback stays where it
     * is.
     */
    public void updateEffects()
    {
        // Update color tint if enabled
        if (this.tinting)
        {
            this.stepTint();
        }

        // Reduce knockback while fading
        if (this.fading)
        {
            // Decrease knockback
            this.knockback -= this.maxHealth / 30;

            // Boundary checks
            if (this.knockback <= 0)
            {
                this.knockback = 0;
                this.fading = false;
            }
        }
    }

    /**
     * Each call raises red by 20 and green and blue by 10, clamping each at 255. From startTint
     * values, green and blue need 26 calls to pass 255, so fading starts on the 26th call.
     */
    public void stepTint()
    {
        // Control variables
        boolean redFull = false;
        boolean greenFull = false;
        boolean blueFull = false;

        // Increase modifiers
        if (this.tintRed < 255)
        {
            this.tintRed += 20;
        }
        if (this.tintGreen < 255)
        {
            this.tintGreen += 10;
        }
        if (this.tintBlue < 255)
        {
            this.tintBlue += 10;
        }

        // Color limiters, and update tint color
        if (this.tintRed >= 255)
        {
            redFull = true;
            this.tintRed = 255;
        }
        if (this.tintGreen >= 255)
        {
            greenFull = true;
            this.tintGreen = 255;
        }
        if (this.tintBlue >= 255)
        {
            blueFull = true;
            this.tintBlue = 255;
        }

        // Start fading once all channels are full
        if (redFull && greenFull && blueFull)
        {
            this.tinting = false;
            this.fading = true;
        }
    }

    /**
     * frameTick equal to frameCount means the last frame has already been shown.
     */
    public boolean isAnimationDone()
    {
        if (this.frameTick >= this.sequence.frameCount)
        {
            return true;
        }
        return false;
    }

    /**
     * Called on the follower, and counts against the leader's sequence at 4 + leader.state.
     * Example: frameCount 6 returns true on the 6th call for side 0 and on the 12th for other
     * sides. The counter resets so the next attack counts from zero.
     */
    public boolean tickAttack()
    {
        // No leader to follow
        if (this.leader == null)
        {
            return false;
        }

        // Get leader attack frame count
        AnimationSequence attackSequence = this.leader.sheet.sequences[4 + this.leader.state];

        // Side 0 waits for the plain frame count, the other side for twice as long
        if (this.leader.side == 0)
        {
            // Increase frame
            this.attackCounter++;

            // Mark leader attack finished once the count is reached
            if (this.attackCounter >= attackSequence.frameCount)
            {
                this.leader.finishedAttack = true;
                this.attackCounter = 0;
                return true;
            }
        }
        else
        {
            // Increase frame
            this.attackCounter++;

            // Mark leader attack finished once the count is reached
            if (this.attackCounter >= attackSequence.frameCount * 2)
            {
                this.leader.finishedAttack = true;
                this.attackCounter = 0;
                return true;
            }
        }
        return false;
    }

    /**
     * updateSprite indexes frameIndices by frameTick, so it only runs while frameTick is below
     * frameCount. The increment runs in both branches.
     */
    public void advanceFrame()
    {
        if (this.frameTick >= this.sequence.frameCount)
        {
            this.onSequenceEnd();
        }
        else
        {
            this.updateSprite();
        }
        // After a non-looping end this makes frameTick 1, because frame 0 was just drawn. After a
        // looping end it makes frameTick equal frameCount again, so every later call re-enters
        // onSequenceEnd and holds the last frame.
        this.frameTick++;
    }

    /**
     * frameTick is cleared before updateSprite so the new sequence starts at its first frame.
     * Needs a loaded sheet.
     */
    public void setState(int state)
    {
        this.frameTick = 0;
        this.state = state;
        this.updateSprite();
    }

    /**
     * With looping set, the last frame is held rather than repeated.
     */
    public void onSequenceEnd()
    {
        // If the animation is not set to loop, restart it when it is finished.
        if (!this.looping)
        {
            // Go back to idle unless in death state
            this.frameTick = 0;
            // State 3 replays its sequence from frame 0 instead of returning to state 0.
            if (this.state != 3)
            {
                this.setState(0);
            }

            // Set to first frame of sequence
            this.updateSprite();
            return;
        }

        // Hold last frame if looping is true
        this.frameTick = this.sequence.frameCount - 1;

    }

    /**
     * Sequences are stored two per state. Example: state 2 with sequenceOffset 1 selects sequence
     * 5.
     */
    public void updateSprite()
    {
        // Update sequence and frame
        this.sequenceIndex = (this.state << 1) + this.sequenceOffset;
        this.sequence = this.sheet.sequences[this.sequenceIndex];

        // Update sprite using frame indices of animation
        this.frame = this.sheet.frames[this.sequence.frameIndices[this.frameTick]];
        this.frameIndex = this.frameTick;
    }

    public void render(Graphics graphics)
    {
        if (this.visible)
        {
            // The sprite is centred horizontally on posX, and shifted by the BattleController draw
            // offsets shared by all units.
            int x = (this.posX - (this.frameWidth >> 1)) + BattleController.drawOffsetX;
            int y = (this.posY + (this.frameHeight >> 1)) + BattleController.drawOffsetY;

            // Draw battle unit
            sheet.drawFrame(graphics, this.frame, x, y, false);

            // Show healthbar if not dead
            if (!this.dead)
            {
                this.renderHealthBar(graphics);
            }

            // Draw effects on top if not dead and not in state 4 or 5
            if (!this.dead && this.state != 4 && this.state != 5)
            {
                // Show all effect frames and animations
                this.renderEffects(graphics);
            }
        }
    }

    /**
     * Only mode 1 units get a bar. The fill is displayHealth * 43 / maxHealth, multiplied before
     * dividing to keep precision. Example: 30 of 60 gives 21 pixels. maxHealth must be nonzero.
     */
    public void renderHealthBar(Graphics g)
    {
        // Reset graphics
        Draw.resetClip(g);

        // Bar size
        int width = 44;
        int height = 4;

        // Draw health bar based on percent
        if (this.mode == 1)
        {
            g.setColor(0x000000);
            g.drawRect(this.posX - (width >> 1), this.posY - this.frameHeight - this.getBounds().height, width, height - 1);
            g.setColor(0xE7000B);
            g.fillRect(this.posX - (width >> 1) + 1, this.posY - this.frameHeight - this.getBounds().height + 1, this.displayHealth * (width - 1) / this.maxHealth, height - 2);
        }
    }

    /**
     * Each image comes from the shared cache or is loaded and cached. An exception ends the loop,
     * leaving that slot and later ones null.
     */
    public void loadSprite(String name, String[] imageNames)
    {
        // Get images to generate frameset and asset data from
        Image[] frameSet = new Image[imageNames.length];
        try
        {
            for (int i = 0; i < imageNames.length; i++)
            {
                // Load images
                frameSet[i] = BattleUnit.loadImage("/action/" + imageNames[i] + GameCanvas.imageExt);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        // Load data
        String packDataFile = "/action/" + name + ".a2";

        // Get from cache if already loaded, else load from file
        if (BattleController.imageCache.containsKey(packDataFile))
        {
            this.sheet = (Animation) BattleController.imageCache.get(packDataFile);
        }
        else
        {
            // Load and cache
            this.sheet = Animation.load(packDataFile, frameSet);
            BattleController.imageCache.put(packDataFile, this.sheet);
        }

        // Link first animation sequence
        this.sequence = sheet.sequences[0];

        // Get frame dimensions
        this.frameWidth = sheet.width;
        this.frameHeight = sheet.height;
    }

    /**
     * True only in state 4, for a unit not on side 1, on a frame marked as a hit frame. frameIndex
     * is the frameTick from the last updateSprite.
     */
    public boolean isCounterReady()
    {
        // No sequence loaded
        if (this.sequence == null)
        {
            return false;
        }

        // Check if counter is possible at this point in sprite animation
        if (this.state == 4)
        {
            if (this.side != 1)
            {
                if (this.sequence.hitFrames[this.frameIndex])
                {
                    return true;
                }
            }
        }
        return false;
    }

    public boolean isHitFrame()
    {
        if (this.sequence.hitFrames[this.frameIndex])
        {
            return true;
        }
        return false;
    }

    /**
     * Reads the player's projectile list through player, which is only set by the Player
     * constructor.
     */
    public GameObject pickProjectile(boolean alternate)
    {
        int index = 0;
        if (alternate)
        {
            index = this.player.primaryProjectileIndex;
        }
        else
        {
            index = this.player.secondaryProjectileIndex;
        }
        return (GameObject) this.player.skillList.elementAt(index);
    }

    /**
     * Rolls one hit against opponent. Health is not changed here; only damageTaken, knockback,
     * displayHealth, effects and popups on the opponent move. Example: rolls 6 and 5, speed 2,
     * multiplier 3, dodge 4 give (6/2 + 5) * 3 - 4 = 20.
     */
    public void attackTarget(BattleUnit opponent)
    {
        // Roll two damage values
        int firstRoll = Collision.random(this.damageMin + this.attackBoost, this.damageMax + this.attackBoost);
        int secondRoll = Collision.random(this.damageMin + this.attackBoost, this.damageMax + this.attackBoost);

        // Final calculated attack based on speed, multiplier and opponent stats.
        int attack = (firstRoll / this.speed + secondRoll) * this.multiplier - (opponent.dodge + opponent.speedBoost);

        // At least 1 damage
        int trueAttack = attack > 1 ? attack : 1;

        // If there is pre-defined damage, use that to apply hits.
        if (opponent.overrideDamage != 0)
        {
            // A nonzero override replaces the rolled value even when it is below the floor of 1.
            trueAttack = opponent.overrideDamage;
        }

        // Check for block
        if (this.rollBlock())
        {
            // Set roll damage range on opponent
            opponent.rollMin = this.magicAttackMin;
            opponent.rollMax = this.magicAttackMax;
            // Duration 2 becomes effect1Timer 3, so tickEffect1 then deals three ticks of damage
            // rolled from this unit's magic attack range.
            opponent.triggerEffect(1, 2);
        }
        else if (this.rollCounter(opponent) && opponent.effect2Timer <= 0)
        {
            // Trigger counter effect on the enemy if the effect is not already ticking
            opponent.triggerEffect(2, 2);
        }

        // Check for stun
        if (opponent.rollStun())
        {
            // Stun opponent
            opponent.pendingHits = 1;
            opponent.finishedAttack = true;
            opponent.triggerEffect(3, 0);
        }
        // Check for knockback
        else if (this.rollPush(opponent))
        {
            // Knock back by full health
            opponent.pendingHits = 1;
            // damageTaken is overwritten, not added to, and displayHealth drops by a full
            // maxHealth. The popup still shows trueAttack.
            opponent.damageTaken = opponent.maxHealth;
            opponent.knockback = opponent.maxHealth;
            opponent.displayHealth -= opponent.maxHealth;

            // Animate
            opponent.setState(2);

            // Apply hits
            opponent.applyPendingHits(trueAttack, false);

            // Trigger effect
            opponent.triggerEffect(5, 0);
        }
        // Check for charge
        else if (this.rollCharge())
        {
            // Apply double damage
            opponent.pendingHits = 1;
            // Doubled before it is added, so the popup, damageTaken and knockback all show twice
            // trueAttack.
            int doubledAttack = trueAttack * 2;
            opponent.damageTaken += doubledAttack;
            opponent.knockback += doubledAttack;
            opponent.displayHealth -= doubledAttack;

            // Animate
            opponent.setState(2);

            // Display popups
            opponent.applyPendingHits(doubledAttack, true);

            // Play charge sound
            BattleController.playChargeSound(0);

            // Trigger effect
            opponent.triggerEffect(0, 0);
        }
        // Calculate normal attack
        else
        {
            // Apply damage
            opponent.pendingHits = 1;
            opponent.damageTaken += trueAttack;
            opponent.knockback += trueAttack;
            opponent.displayHealth -= trueAttack;

            // Animate
            opponent.setState(2);

            // Display popups
            opponent.applyPendingHits(trueAttack, false);

            // Trigger effect
            opponent.triggerEffect(0, 0);

            // Play hit sound
            BattleController.playHitSound(0);
        }

        // Cap knockback to the current health
        if (opponent.knockback > opponent.health)
        {
            opponent.knockback = opponent.health;
        }

        // Tint the opponent
        opponent.startTint();
    }

    /**
     * Hits fire on counter values 0, 10, 20 and so on, each taking damage / pendingHits. Example:
     * 10 over 3 hits gives 3 each, and the remainder of 1 is dropped. With pendingHits 0 the loop
     * and the division are skipped.
     */
    public void applyPendingHits(int damage, boolean charge)
    {
        int counter = 0;
        int hitCount = this.pendingHits;

        // Split damage over the pending hits
        while (this.pendingHits > 0)
        {
            // Apply a hit every 10 iterations
            if (counter % 10 == 0)
            {
                // Apply hit
                this.applyHit(damage / hitCount, charge);

                // Update popups
                this.updatePopups();

                // Reduce hits that have been applied
                this.pendingHits--;
            }
            counter++;
        }

        // Reset pending hits
        this.pendingHits = 0;
    }

    public void applyHit(int damage, boolean charge)
    {
        if (charge)
        {
            // Type 4 popup for charged hits
            this.addPopup(damage, 4);
        }
        else
        {
            // Type 1 popup for normal hits
            this.addPopup(damage, 1);
        }
    }

    public boolean rollStun()
    {
        // Roll stun
        if (Collision.random(0, 100) < this.stunChance + this.stunBoost)
        {
            return true;
        }
        return false;
    }

    /**
     * The counter chance is halved with integer division against armored opponents. Example: 25
     * becomes 12.
     */
    public boolean rollCounter(BattleUnit opponent)
    {
        // Check if enabled
        if (this.counterChance == 0)
        {
            return false;
        }

        // Random value final chance
        int roll = Collision.random(0, 100);

        // Halve the chance against armored opponents
        int chance = this.counterChance;
        if (opponent.armored)
        {
            chance = chance / 2;
        }

        // Check if random value is below counter chance
        if (roll < chance)
        {
            return true;
        }

        // Did not counter
        return false;
    }

    public boolean rollBlock()
    {
        // Check if enabled
        if (this.blockChance == 0)
        {
            return false;
        }

        // Roll block
        if (Collision.random(0, 100) < this.blockChance)
        {
            return true;
        }
        return false;
    }

    public boolean rollCharge()
    {
        // Check if enabled
        if (this.chargeChance == 0)
        {
            return false;
        }

        // Roll charge
        if (Collision.random(0, 100) < this.chargeChance + this.chargeBoost)
        {
            return true;
        }
        return false;
    }

    /**
     * Armored opponents are never pushed. The extra chance is missing health / (speed * 99), which
     * stays 0 until at least 99 * speed health is missing. Example: 200 missing at speed 1 adds 2.
     * speed must be nonzero.
     */
    public boolean rollPush(BattleUnit opponent)
    {
        // Check if enabled
        if (this.pushChance == 0 || opponent.armored)
        {
            return false;
        }

        // Roll push back against enemy
        if (Collision.random(0, 100) < (this.maxHealth - this.health) / (this.speed * 99) + this.pushChance)
        {
            return true;
        }
        return false;
    }

    /**
     * Once dead, further damage is ignored. On reaching 0 the mp is also cleared and state 3
     * starts.
     */
    public void takeDamage(int damage)
    {
        // Take damage and make sure unit is not dead
        if (this.dead)
        {
            return;
        }

        // Apply damage, and qualification checks
        this.health -= damage;
        if (this.health <= 0)
        {
            this.health = 0;
            this.mp = 0;
            this.dead = true;
            this.setState(3);
        }
    }

    /**
     * Only the mp is reduced. Damage beyond the mp is dropped here and never reaches
     * health.
     */
    public void drainMp(int damage)
    {
        // Take damage and make sure unit is not dead
        if (this.dead)
        {
            return;
        }

        // Apply damage, and qualification checks
        this.mp -= damage;
        if (this.mp <= 0)
        {
            this.mp = 0;
        }
    }

    /**
     * One damage tick per call while effect1Timer runs, with each tick at least 1. The popup is
     * added before takeDamage so the killing tick is still shown.
     */
    public void tickEffect1()
    {
        // Dont fire if dead
        if (this.dead)
        {
            return;
        }

        // Apply damage for each tick while the timer runs
        if (this.effect1Timer > 0)
        {
            // Roll damage
            int damage = Collision.random(this.rollMin, this.rollMax);

            // At least 1
            damage = damage > 0 ? damage : 1;
            this.addPopup(damage, 1);

            // Take damage
            this.takeDamage(damage);

            // Tick down the effect timer
            this.effect1Timer--;
        }
    }

    public void tickEffect2()
    {
        // Dont fire if dead
        if (this.dead)
        {
            return;
        }

        // Tick down the effect timer
        if (this.effect2Timer > 0)
        {
            this.effect2Timer--;
        }
    }

    /**
     * A boost is cleared only on the first call after its timer reaches 0. Example: duration 2
     * sets the timer to 3, so the boost holds for three calls and is cleared on the fourth. Timers
     * freeze while dead.
     */
    public void tickAttackBoost()
    {
        // Dont fire if dead
        if (this.dead)
        {
            return;
        }

        // Update or decrease timer
        if (this.attackBoostTimer > 0)
        {
            this.attackBoostTimer--;
        }
        else
        {
            this.attackBoost = 0;
        }
    }

    public void tickSpeedBoost()
    {
        // Dont fire if dead
        if (this.dead)
        {
            return;
        }

        // Update or decrease timer
        if (this.speedBoostTimer > 0)
        {
            this.speedBoostTimer--;
        }
        else
        {
            this.speedBoost = 0;
        }
    }

    public void tickChargeBoost()
    {
        // Dont fire if dead
        if (this.dead)
        {
            return;
        }

        // Update or decrease timer
        if (this.chargeBoostTimer > 0)
        {
            this.chargeBoostTimer--;
        }
        else
        {
            this.chargeBoost = 0;
        }
    }

    public void tickStunBoost()
    {
        // Dont fire if dead
        if (this.dead)
        {
            return;
        }

        // Update or decrease timer
        if (this.stunBoostTimer > 0)
        {
            this.stunBoostTimer--;
        }
        else
        {
            this.stunBoost = 0;
        }
    }

    public FrameBounds getBounds()
    {
        return this.sheet.boundsOf(this.frame, false);
    }

    /**
     * The slot at popupCount is filled before the count moves. Slots are parallel across the popup
     * arrays, 50 long.
     */
    public void addPopup(int value, int type)
    {
        // Record pop up to array
        this.popupTypes[this.popupCount] = type;
        this.popupValue[this.popupCount] = value;

        // Calculate popup
        switch (this.popupTypes[this.popupCount])
        {
            case 1:
                // Example: a type 1 popup lives 17 steps. Its velocity runs 11, 10 … down to -5,
                // so it rises 51 pixels in total, and its alpha ends at 85.
                this.popupLife[this.popupCount] = 10 + 7;
                this.popupDrift[this.popupCount] = Collision.random(-4, 4);
                this.popupVelocity[this.popupCount] = 12;
                this.popupAccel[this.popupCount] = 1;
                this.popupX[this.popupCount] = this.posX;
                this.popupY[this.popupCount] = this.posY - 20;
                this.popupAlpha[this.popupCount] = 0xFF;
                break;
            case 2:
            case 3:
                this.popupLife[this.popupCount] = 10;
                this.popupDrift[this.popupCount] = 0;
                this.popupVelocity[this.popupCount] = 20;
                this.popupAccel[this.popupCount] = 3;
                this.popupX[this.popupCount] = this.posX - 20;
                this.popupY[this.popupCount] = this.posY - 20;
                this.popupAlpha[this.popupCount] = 0xFF;
                break;
            // Type 4 leaves popupAlpha as it was, because its draw path takes no alpha.
            case 4:
                this.popupLife[this.popupCount] = 10 + 10;
                this.popupDrift[this.popupCount] = 0;
                this.popupVelocity[this.popupCount] = 12;
                this.popupAccel[this.popupCount] = 1;
                if (this.direction == 0)
                {
                    this.popupX[this.popupCount] = this.posX;
                }
                else
                {
                    // A type 4 popup shifts 100 pixels left when direction is not 0.
                    this.popupX[this.popupCount] = this.posX - 100;
                }
                this.popupY[this.popupCount] = this.posY - 20;
                break;
        }

        // Increase queue
        if (this.popupCount < this.popupLife.length - 1)
        {
            this.popupCount++;
        }
    }

    /**
     * Velocity drops by accel before it is applied, so popups rise and then fall back. Drift is
     * mirrored when direction is not 0.
     */
    public void updatePopups()
    {
        // Calculate movement for all entries
        boolean done = true;
        for (int i = 0; i < this.popupLife.length; i++)
        {
            // Verify pop up is more than 0
            if (this.popupLife[i] > 0)
            {
                done = false;
                // Decrease life
                this.popupLife[i]--;

                // Add x position drifting
                if (this.direction == 0)
                {
                    this.popupX[i] += this.popupDrift[i];
                }
                else
                {
                    this.popupX[i] -= this.popupDrift[i];
                }

                // Add y position jumping and decline in velocity
                this.popupVelocity[i] -= this.popupAccel[i];
                this.popupY[i] -= this.popupVelocity[i];

                // Fade out
                this.popupAlpha[i] -= 10;
                if (this.popupAlpha[i] < 0)
                {
                    this.popupAlpha[i] = 0;
                }
            }
            else
            {
                // Remove the pop up
                this.popupTypes[i] = 0;
                this.popupLife[i] = 0;
            }
        }

        // If all queues done, reset them
        if (this.popupCount > 0)
        {
            if (done)
            {
                this.popupCount = 0;
            }
        }
    }

    /**
     * Digit images hold ten glyphs side by side, so each glyph is a tenth of the image width.
     */
    public void renderPopups(Graphics g)
    {
        // Get image variable
        Image digitSet = null;

        // Display all active popups
        for (int i = 0; i < this.popupLife.length; i++)
        {
            // Show active queue
            if (this.popupLife[i] > 0)
            {
                // Get digit set for selected image
                if (this.popupTypes[i] == 1)
                {
                    digitSet = BattleController.damageDigits;
                }
                else if (this.popupTypes[i] == 2)
                {
                    digitSet = BattleController.healDigits;
                }
                else if (this.popupTypes[i] == 3)
                {
                    digitSet = BattleController.bonusDigits;
                }
                else if (this.popupTypes[i] == 4)
                {
                    digitSet = BattleController.goldDigits;
                }

                // Draw popup
                switch (this.popupTypes[i])
                {
                    case 1:
                    case 2:
                    case 3:
                        Collision.drawNumber(g, digitSet, "" + this.popupValue[i], this.popupX[i], this.popupY[i], digitSet.getWidth() / 10, 0, this.popupAlpha[i]);
                        break;
                    case 4:
                        Draw.resetClip(g);
                        // Draw coin icon
                        g.drawImage(BattleController.coinIcon, this.popupX[i], this.popupY[i], 0);
                        // Draw value
                        Collision.drawNumber(g, digitSet, "" + this.popupValue[i], this.popupX[i] + BattleController.coinIcon.getWidth(), this.popupY[i], digitSet.getWidth() / 10, 0);
                        break;
                }
            }
        }
    }

    /**
     * Timed effects get duration + 1, so duration 0 still gives one tick. Types 6 to 9 only start
     * boost timers.
     */
    public void triggerEffect(int effectType, int duration)
    {
        // Set chosen effect type
        this.effectType = (byte) effectType;

        // Start the chosen effect
        switch (this.effectType)
        {
            case 0:
                this.effect0Frame = 0;
                this.effect0Length = BattleController.effectSheet.sequences[0].frameCount;
                break;
            case 1:
                this.effect1Frame = 0;
                this.effect1Timer = duration + 1;
                this.effect1Length = BattleController.effectSheet.sequences[1].frameCount;
                break;
            case 2:
                this.effect2Frame = 0;
                this.effect2Timer = duration + 1;
                this.effect2Length = BattleController.effectSheet.sequences[2].frameCount;
                break;
            case 3:
                this.effect3Frame = 0;
                this.effect3Length = BattleController.effectSheet.sequences[3].frameCount;
                break;
            case 4:
                this.effect4Frame = 0;
                this.effect4Length = BattleController.effectSheet.sequences[4].frameCount;
                break;
            case 5:
                this.effect5Frame = 0;
                this.effect5Length = BattleController.effectSheet.sequences[5].frameCount;
                break;
            case 6:
                this.attackBoostTimer = duration + 1;
                break;
            case 7:
                this.speedBoostTimer = duration + 1;
                break;
            case 8:
                this.stunBoostTimer = duration + 1;
                break;
            case 9:
                this.chargeBoostTimer = duration + 1;
                break;
            default:
                break;
        }

        // Reset draw flag
        this.flipEffects = false;
    }

    /**
     * Frame counters move only for effects that have a length. Once frame reaches length,
     * renderEffects stops drawing it.
     */
    public void tickEffects()
    {
        // Advance effect frames
        if (this.effect0Length > 0)
        {
            this.effect0Frame++;
        }
        if (this.extraLength > 0)
        {
            this.extraFrame++;
        }
        if (this.effect3Length > 0)
        {
            this.effect3Frame++;
        }
        if (this.effect4Length > 0)
        {
            this.effect4Frame++;
        }
        if (this.effect5Length > 0)
        {
            this.effect5Frame++;
        }

        // Clear boosts whose timers ran out
        if (this.attackBoostTimer <= 0)
        {
            this.attackBoost = 0;
        }
        if (this.speedBoostTimer <= 0)
        {
            this.speedBoost = 0;
        }
        if (this.stunBoostTimer <= 0)
        {
            this.stunBoost = 0;
        }
        if (this.chargeBoostTimer <= 0)
        {
            this.chargeBoost = 0;
        }

        // Restart effect 1 while its timer runs
        if (this.effect1Length > 0)
        {
            this.effect1Frame++;
        }
        // Effect 1 restarts from frame 0 each time it finishes while its timer still runs.
        if (this.effect1Timer > 0)
        {
            if (this.effect1Frame >= this.effect1Length)
            {
                this.effect1Frame = 0;
                this.effect1Length = BattleController.effectSheet.sequences[1].frameCount;
            }
        }

        // Restart effect 2 while its timer runs
        if (this.effect2Length > 0)
        {
            this.effect2Frame++;
        }
        if (this.effect2Timer > 0)
        {
            if (this.effect2Frame >= this.effect2Length)
            {
                this.effect2Frame = 0;
                this.effect2Length = BattleController.effectSheet.sequences[2].frameCount;
            }
        }
    }

    /**
     * Only timers and boosts are cleared. Effect frames, lengths and popups keep their values.
     */
    public void resetEffects()
    {
        // Reset all timers
        this.effect1Timer = 0;
        this.effect2Timer = 0;
        this.attackBoostTimer = 0;
        this.speedBoostTimer = 0;
        this.stunBoostTimer = 0;
        this.chargeBoostTimer = 0;

        // Reset bonuses
        this.attackBoost = 0;
        this.speedBoost = 0;
        this.chargeBoost = 0;
        this.stunBoost = 0;
    }

    /**
     * Effects 1 and 2 are drawn last so they appear above the others.
     */
    public void renderEffects(Graphics g)
    {
        // Draw effect 0 if running
        if (this.effect0Frame < this.effect0Length)
        {
            BattleController.effectSheet.draw(g, 0, this.effect0Frame, this.posX, this.posY + this.frameHeight - this.getBounds().height / 2, this.flipEffects);
        }

        // Draw effect 3 if running
        if (this.effect3Frame < this.effect3Length)
        {
            BattleController.effectSheet.draw(g, 3, this.effect3Frame, this.posX, this.posY - this.getBounds().height, false);
        }

        // Draw effect 4 if running
        if (this.effect4Frame < this.effect4Length)
        {
            BattleController.effectSheet.draw(g, 4, this.effect4Frame, this.posX, this.posY, this.flipEffects);
        }

        // Draw effect 5 if running
        if (this.effect5Frame < this.effect5Length)
        {
            BattleController.effectSheet.draw(g, 5, this.effect5Frame, this.posX, this.posY - this.getBounds().height, this.flipEffects);
        }

        // Draw effect 1 if running
        if (this.effect1Frame < this.effect1Length)
        {
            BattleController.effectSheet.draw(g, 1, this.effect1Frame, this.posX, this.posY, this.flipEffects);
        }

        // Draw counter effect if active
        if (this.effect2Frame < this.effect2Length)
        {
            BattleController.effectSheet.draw(g, 2, this.effect2Frame, this.posX, this.posY - this.getBounds().height, this.flipEffects);
        }
    }

    /**
     * Images and animation sheets share BattleController.imageCache keyed by resource path. The
     * two kinds must not use the same path, or the cast on retrieval fails.
     */
    public static Image loadImage(String path)
    {
        Image image = null;
        if (BattleController.imageCache.containsKey(path))
        {
            // Get image cached
            image = (Image) BattleController.imageCache.get(path);
        }
        else
        {
            // Load image and cache
            image = Collision.loadImage(path);
            BattleController.imageCache.put(path, image);
        }
        return image;
    }

    /**
     * Position, effects, boosts, popups and displayHealth are left as they are.
     */
    public void reset()
    {
        // Reset unit
        this.knockback = 0;
        this.damageTaken = 0;
        this.health = this.maxHealth;
        this.mp = this.maxMp;
        this.dead = false;
        this.visible = true;

        // Reset animation
        this.setState(0);
    }

    /**
     * Set only for mode 0 units. It stays null for template units.
     */
    public Player player;
    public EquipTemplate template;
    BattleUnit leader;

    /**
     * 0 for a player unit, 1 for a template unit.
     */
    public byte mode;
    public byte side;
    public byte direction;
    public byte sequenceOffset;

    // Animation info
    public Animation sheet;
    public AnimationSequence sequence;
    public SpriteFrame frame;

    public int sequenceIndex;
    public int frameTick;
    public int frameIndex;
    public int frameWidth;
    public int frameHeight;
    public boolean paused;

    // Flags
    public byte bonus;
    public byte tier;
    public boolean looping;
    boolean visible;
    boolean dead;
    boolean selected;

    boolean wasHit;
    boolean finishedAttack;
    public int damageTaken;

    boolean armored;
    public int overrideDamage;
    boolean blocking;

    boolean reserved;
    boolean flagged;

    public int pendingHits;
    public int attackCounter;

    /**
     * Non-looping sequences return to state 0. State 2 is set on hit, 3 on death, and effects are
     * not drawn in 4 or 5.
     */
    public int state;

    // Coordinates
    public int homeX;
    public int homeY;
    public int posX;
    public int posY;

    // Knockback
    public int knockback;

    // Hit tint
    public int tintRed;
    public int tintGreen;
    public int tintBlue;
    public boolean tinting;
    public boolean fading;
    /**
     * What the health bar shows. It is lowered at hit time, can fall below 0, and can differ from
     * health.
     */
    public int displayHealth;

    // Stats
    public int speed;
    public int health;
    public int maxHealth;
    public int mp;
    public int maxMp;
    public int damageMin;
    public int damageMax;
    public int magicAttackMin;
    public int magicAttackMax;
    public int dodge;
    public int critChance;
    public int chargeChance;
    public int stunChance;
    public int counterChance;
    public int blockChance;
    public int pushChance;
    public int multiplier; // Damage multiplier

    // Temporary bonuses
    public int attackBoost; // Bonus attack
    public int speedBoost; // Bonus speed
    public int chargeBoost; // Bonus charge
    public int stunBoost; // Bonus stun

    // Roll damage range
    public int rollMin;
    public int rollMax;

    // Character data
    public CharacterData info;

    // Popups
    public int[] popupTypes = new int[50];
    public int[] popupLife = new int[50];
    public int[] popupDrift = new int[50];
    public int[] popupVelocity = new int[50];
    public int[] popupX = new int[50];
    public int[] popupY = new int[50];
    public int[] popupAccel = new int[50];
    public int[] popupValue = new int[50];
    /**
     * Next free slot in the popup arrays.
     */
    public int popupCount;
    public int[] popupAlpha = new int[50];

    // Effects
    public int effect0Length;
    public int effect0Frame;
    public int extraLength;
    public int extraFrame;
    public int effect3Length;
    public int effect3Frame;
    /**
     * A timer above 0 keeps its effect restarting. See triggerEffect for the +1.
     */
    public int effect1Timer;
    public int effect1Frame;
    public int effect1Length;
    public int effect2Timer;
    public int effect2Frame;
    public int effect2Length;

    // Boosters
    public int attackBoostTimer;
    public int speedBoostTimer;
    public int stunBoostTimer;
    public int chargeBoostTimer;

    // Effects 4 and 5
    public int effect4Length;
    public int effect4Frame;
    public int effect5Length;
    public int effect5Frame;

    // Current effect
    public byte effectType;

    // Flip effect drawing
    public boolean flipEffects;
}
