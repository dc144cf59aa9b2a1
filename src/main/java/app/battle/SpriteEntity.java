/*
 * Drives one Attack sprite as a scrolling Entity, shifting it offsetX left and offsetY down on
 * each move call. applyMotion puts it back when it leaves the left edge or passes originY. Modes 1
 * and 4 tile fixed-size pieces in a strip, and modes 0, 2, 3, 5 and 6 drift with random offsets
 * from a start point. The Entity bounds come from the sprite but are widened to the tile size in
 * modes 1 and 4. render can clip the drawing to the rectangle given to setClip.
 */
package app.battle;

import app.bitmap.CanvasPainter;
import app.game.GameScreen2;
import app.net.GameCore;
import app.ui.component.Entity;

public class SpriteEntity extends Entity
{
    public Attack sprite;
    public byte offsetX;
    public byte offsetY;
    public byte baseOffsetX;
    public byte baseOffsetY;
    private byte mode;
    private int originX;
    private int originY;
    private int speed;
    private int width;
    private int height;
    private int clipX;
    private int clipY;
    private int clipWidth;
    private int clipHeight;

    /**
     * spriteId fixes the tile size in modes 1 and 4; for any other id width and height stay 0.
     * slot is the tile's place in the strip: mode 1 with width 269 and slot 2 puts left at 538 -
     * 134 = 404.
     */
    public SpriteEntity(int spriteId, int baseX, int baseY, int mode, int slot, int speed, int originX, int originY)
{
        this.sprite = new Attack(spriteId, Util.toPixel(originX), Util.toPixel(originY), -1);

        if (mode == 1)
{
            if (spriteId == 2)
{
                this.width = 269;
                this.height = 150;
            }
            else
{

                if (spriteId == 229)
                {
                    this.width = 112;
                    this.height = 10;
                }

            }

            this.sprite.left = (short) (slot * this.width - this.width / 2);

            this.sprite.top = (short) (originY - this.height / 2);
        }
        else
{
            if (mode == 4)
{

                if (spriteId == 242)
                {
                    this.width = 32;
                    this.height = 146;
                }

                // Mode 4 centres the column on the map and stacks tiles downward by height: slot 3
                // with height 146 starts at top 438.
                this.sprite.left = (short) (GameScreen2.getInstance().mapWidth / 2);
                this.sprite.top = (short) (slot * this.height);
            }
        }

        this.baseOffsetX = (byte) baseX;
        this.baseOffsetY = (byte) baseY;
        this.mode = (byte) mode;
        this.originX = originX;
        this.originY = originY;
        this.speed = speed;
        // The first placement passes true for the start position; later respawns from move pass
        // false.
        applyMotion(true);
    }

    /**
     * Sets the offsets for the mode and repositions the sprite; flag true means initial placement,
     * false a respawn. Modes 1 and 4 keep fixed offsets and jump the tile back along the strip,
     * while the other modes pick new random offsets.
     */
    private void applyMotion(boolean flag)
{
        if (this.mode == 0)
{
            this.offsetX = (byte) Util.randomBetween(1, this.baseOffsetX);
            this.offsetY = 0;

            if (!flag)
{
                // On respawn, x is originX + 100 as given, not passed through toPixel.
                this.sprite.set(this.originX + 100, Util.toPixel(this.originY));
            }
            else
{
                this.sprite.set(Util.toPixel(this.originX), Util.toPixel(this.originY));
            }
return;
        }

        if (this.mode == 1)
{
            this.offsetX = this.baseOffsetX;
            this.offsetY = 0;

            if (!flag)
            {
                // Respawn shifts the tile by speed times width less offsetX: width 269, speed 2
                // and offset 3 add 535.
                this.sprite.left += (short) (this.speed * this.width - this.offsetX);
            }
return;
        }

        if (this.mode == 4)
{
            this.offsetX = 0;
            this.offsetY = this.baseOffsetY;

            if (!flag)
            {
                // Respawn moves the tile up by speed times height less offsetY: height 146, speed
                // 3 and offset 2 take 436 off top.
                this.sprite.top -= (short) (this.speed * this.height - this.offsetY);
            }
return;
        }

        if (this.mode == 2)
{
            this.offsetX = (byte) Util.randomBetween(1, this.baseOffsetX);
            this.offsetY = (byte) Util.randomBetween(1, this.baseOffsetY);

            // Modes 2, 3, 5 and 6 start at the converted origin but respawn on row 0 at the same
            // x.
            if (flag)
{
                this.sprite.set(Util.toPixel(this.originX), Util.toPixel(this.originY));
            }
            else
{
                this.sprite.set(Util.toPixel(this.originX), 0);
            }
return;
        }

        if (this.mode == 3 || this.mode == 6)
{
            this.offsetX = (byte) Util.randomBetween(1, this.baseOffsetX);
            // The vertical step is baseOffsetY plus Util.randomBetween(1, 5), while x still gets a
            // fresh random step.
            this.offsetY = (byte) (this.baseOffsetY + Util.randomBetween(1, 5));

            if (flag)
{
                this.sprite.set(Util.toPixel(this.originX), Util.toPixel(this.originY));
            }
            else
{
                this.sprite.set(Util.toPixel(this.originX), 0);
            }
return;
        }

        if (this.mode == 5)
{
            this.offsetX = (byte) Util.randomBetween(1, this.baseOffsetX);
            this.offsetY = (byte) (this.baseOffsetY + Util.randomBetween(1, 3));

            if (flag)
{
                this.sprite.set(Util.toPixel(this.originX), Util.toPixel(this.originY));
            }
            else
{
                this.sprite.set(Util.toPixel(this.originX), 0);
            }
return;
        }
    }

    public void setX(int x)
{
        this.sprite.left = (short) x;
    }

    /**
     * Clipping stays off only while both width and height are 0, which is the default.
     */
    public void setClip(int x, int y, int width, int height)
{
        this.clipX = x;
        this.clipY = y;
        this.clipWidth = width;
        this.clipHeight = height;
    }

    public void setY(int y)
{
        this.sprite.top = (short) y;
    }

    public int getX()
{
        return this.sprite.left;
    }

    public int getY()
{
        return this.sprite.top;
    }

    /**
     * The sprite's own advance runs first. Bounds are then checked with the sprite's getRight and
     * getTop, not this entity's widened ones, and a sprite out of range is repositioned instead of
     * shifted on that call.
     */
    public void move()
{
        this.sprite.advance();

        if (this.sprite.getRight() < 0 || this.sprite.getTop() > this.originY)
{
            applyMotion(false);
return;
        }

        this.sprite.left -= this.offsetX;
        this.sprite.top += this.offsetY;
    }

    @Override
    public int getLeft()
{
        // Mode 1 reports a span of two tile widths centred on sprite.left; other modes centre on
        // the sprite's own width.
        return this.mode == 1 ? this.sprite.left - this.width : this.sprite.left - this.sprite.width / 2;
    }

    @Override
    public int getRight()
{
        return this.mode == 1 ? this.sprite.left + this.width : this.sprite.getRight();
    }

    @Override
    public int getTop()
{
        // Mode 4 reports two tile heights centred on sprite.top.
        return this.mode == 4 ? this.sprite.top - this.height : this.sprite.getTop();
    }

    @Override
    public int getBottom()
{
        return this.mode == 4 ? this.sprite.top + this.height : this.sprite.top + this.sprite.height / 2;
    }

    @Override
    public int getLayer()
{
        // The layer is the type of the sprite's definition.
        return this.sprite.getDef().type;
    }

    @Override
    public String getHint()
{
        return null;
    }

    @Override
    public String getSubLabel()
{
        return null;
    }

    @Override
    public String getLabel()
{
        return null;
    }

    @Override
    public void update(CanvasPainter g)
{
    }

    @Override
    public void render(CanvasPainter g)
{
        // The current translation is saved so it can be put back after the clip is reset with the
        // origin at 0, 0.
        int translateX = g.getTranslateX();
        int translateY = g.getTranslateY();

        if (this.clipWidth != 0 || this.clipHeight != 0)
{
            g.beginClip(this.clipX, this.clipY, this.clipWidth, this.clipHeight);
        }

        this.sprite.drawAt(g, 0, 0);

        if (this.clipWidth != 0 || this.clipHeight != 0)
{
            // restore the full-screen clip and the previous translation
            g.translate(-g.getTranslateX(), -g.getTranslateY());
            g.translate(0, 0);
            // The reset clip covers the whole screen, using GameCore's screen size.
            g.beginClip(0, 0, GameCore.getInstance().screenWidth, GameCore.getInstance().screenHeight);
            g.translate(translateX, translateY);
        }
    }
}
