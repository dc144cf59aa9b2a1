/*
 * Slides a set of nodes, one at a time, from an offset start to resting places around the anchor
 * (left, top) inherited from ShortPoint. The constructors fill nodes and call reset, which places
 * every node range pixels away on the side chosen by mode and sets running. Each update call then
 * moves only the node at index, with velocity growing by speed per call. When that node reaches
 * its target it is snapped there and the next node starts. Once index passes the last node running
 * turns false, and a 100-tick cutoff forces the same end.
 */
package app.battle;

import java.util.Vector;
import app.ui.component.ShortPoint;
import app.ui.component.UiFactory;

public class PathMover extends ShortPoint
{
    /**
     * Each element is a UiFactory whose left, top, width and height the mover reads and writes;
     * the order decides which node moves first.
     */
    public Vector nodes;
    /**
     * Fixed 5-pixel gap between neighbouring nodes, used in the starting layout and in the queued
     * targets of modes 2 to 5.
     */
    private int spacing;
    private int range;
    private int mode;
    /**
     * Counts update calls since the last reset across all nodes, not per node, so the cutoff
     * bounds the whole run.
     */
    private int tick;
    /**
     * Distance moved on the current call; it is set back to 0 whenever a node lands, so each node
     * starts from rest.
     */
    private int velocity;
    /**
     * Node currently moving; it equals nodes.size() once all nodes have landed.
     */
    private int index;
    private int speed;
    public boolean running;

    /**
     * col and row become the anchor and range the starting offset; nodes keep UiFactory's default
     * size, and reset places them at once, so the mover is running as soon as it is built.
     */
    public PathMover(int col, int row, int range, int speed, byte mode, int count)
{
        this.spacing = 5;
        this.nodes = new Vector();

        for (int k = 0; k < count; k++)
{
            this.nodes.addElement(new UiFactory());
        }

        this.left = (short) col;
        this.top = (short) row;
        this.range = range;
        this.mode = mode;
        this.speed = speed;
        reset();
    }

    /**
     * Call once per frame while running. Velocity grows linearly, so distances add up as a
     * triangle: with speed 2 and range 30 the node covers 2, 6, 12, 20 and 30 pixels and lands on
     * the fifth call. Nothing happens once running is false; reset restarts it.
     */
    public void update()
{
        if (this.running)
{
            this.velocity += speed;
            this.tick += 1;

            // give up after 100 ticks and snap every node into place
            if (this.tick > 100)
{
                for (int i = this.index; i < this.nodes.size() && this.running; i++)
{
                    // one step of at least range lands the current node at its own target
                    this.tick = 0;
                    this.velocity = this.range;
                    update();
                }

                // If nodes are still unplaced, the 101st call since reset ends the run here; for a
                // mode with no case this is the only way running turns false.
                this.velocity = 0;
                this.index = this.nodes.size();
                this.running = false;
                return;
            }

            // Modes 0 and 1 move along x toward left, and 7 and 8 along y toward top; modes 2 to 5
            // queue each node beside the previous one. Any other mode moves nothing.
            switch (mode)
{
                case 0:
                {
                    UiFactory node;
                    node = (UiFactory) this.nodes.elementAt(this.index);
                    node.left = (short) (node.left + this.velocity);

                    // Overshoot is clamped: a node that passes the anchor is set exactly onto it
                    // before the next node starts.
                    if (node.left >= this.left)
{
                        node.left = this.left;
                        this.velocity = 0;
                        this.index += 1;

                        if (this.index >= this.nodes.size())
{
                            this.running = false;
                        }
                    }

                    break;
                }

                case 1:
                {
                    UiFactory node;
                    node = (UiFactory) this.nodes.elementAt(this.index);
                    node.left = (short) (node.left - this.velocity);

                    if (node.left <= this.left)
{
                        node.left = this.left;
                        this.velocity = 0;
                        this.index += 1;

                        if (this.index >= this.nodes.size())
{
                            this.running = false;
                        }
                    }

                    break;
                }

                case 2:
                case 5:
                {
                    UiFactory node;
                    int target;
                    node = (UiFactory) this.nodes.elementAt(this.index);
                    target = this.left;

                    if (this.index > 0)
{
                        // Later nodes stop to the left of the one before, a gap of spacing past
                        // its width: with left 100, width 20 and spacing 5 the nodes land at 100,
                        // 75 and 50.
                        target = ((UiFactory) this.nodes.elementAt(this.index - 1)).left - ((UiFactory) this.nodes.elementAt(this.index - 1)).width - this.spacing;
                    }

                    node.left += this.velocity;

                    if (node.left >= target)
{
                        node.left = (short) target;
                        this.velocity = 0;
                        this.index += 1;

                        if (this.index >= this.nodes.size())
{
                            this.running = false;
                        }
                    }

                    break;
                }

                case 3:
                case 4:
                {
                    UiFactory node;
                    int target;
                    node = (UiFactory) this.nodes.elementAt(this.index);
                    target = this.left;

                    if (this.index > 0)
{
                        // Mirror of modes 2 and 5: nodes queue to the right, so with left 100,
                        // width 20 and spacing 5 they land at 100, 125 and 150.
                        target = ((UiFactory) this.nodes.elementAt(this.index - 1)).left + ((UiFactory) this.nodes.elementAt(this.index - 1)).width + this.spacing;
                    }

                    node.left -= this.velocity;

                    if (node.left <= target)
{
                        node.left = (short) target;
                        this.velocity = 0;
                        this.index += 1;

                        if (this.index >= this.nodes.size())
{
                            this.running = false;
                        }
                    }

                    break;
                }

                case 7:
                {
                    UiFactory node = (UiFactory) this.nodes.elementAt(this.index);
                    node.top = (short) (node.top + this.velocity);

                    if (node.top >= this.top)
{
                        node.top = this.top;
                        this.velocity = 0;
                        this.index += 1;

                        if (this.index >= this.nodes.size())
{
                            this.running = false;
                        }
                    }

                    break;
                }

                case 8:
                {
                    UiFactory node = (UiFactory) this.nodes.elementAt(this.index);
                    node.top = (short) (node.top - this.velocity);

                    if (node.top <= this.top)
{
                        node.top = this.top;
                        this.velocity = 0;
                        this.index += 1;

                        if (this.index >= this.nodes.size())
{
                            this.running = false;
                        }
                    }

                    break;
                }
                default:
break;
            }
        }
    }

    /**
     * Same as the other constructor except that each node gets a square size first, so the layouts
     * in reset that step by height or width use that size.
     */
    public PathMover(int col, int row, int range, int speed, byte mode, int count, int startX)
{
        this.spacing = 5;
        this.nodes = new Vector();

        for (int l = 0; l < count; l++)
{
            UiFactory node = new UiFactory();
            // Each node is startX wide and high (the first commit's UiFactory.setPosition set its
            // size fields).
            node.setSize(startX, startX);
            this.nodes.addElement(node);
        }

        this.left = (short) col;
        this.top = (short) row;
        this.range = range;
        this.mode = mode;
        this.speed = speed;
        reset();
    }

    /**
     * Returns the current top of the node at index; index must lie within nodes.
     */
    public int getNodeY(int index)
{
        return ((UiFactory) this.nodes.elementAt(index)).top;
    }

    /**
     * Puts every node back at its start and rearms the mover, with velocity, index and tick all
     * back at 0.
     */
    public void reset()
{
        this.velocity = 0;
        this.index = 0;
        this.running = true;
        this.tick = 0;

        for (int i = 0; i < this.nodes.size(); i++)
{
            UiFactory node = (UiFactory) this.nodes.elementAt(i);

            switch (this.mode)
{
                case 0:
                {
                    // Mode 0 starts each node range to the left of the anchor, stacked downward by
                    // height plus spacing: with top 40 and height 16 the node at i 2 starts at top
                    // 82.
                    node.setPosition(this.left - this.range, this.top + (node.height + this.spacing) * i);
                    break;
                }

                case 1:
                {
                    node.setPosition(this.left + this.range, this.top + (node.height + this.spacing) * i);
                    break;
                }

                case 2:
                case 5:
                {
                    // Modes 2 to 5 put every node on the same start point; their final spread
                    // comes only from the queued targets in update.
                    node.setPosition(this.left - this.range, this.top);
                    break;
                }

                case 3:
                case 4:
                {
                    node.setPosition(this.left + this.range, this.top);
                    break;
                }

                case 7:
                {
                    // Modes 7 and 8 lay nodes out in a row spaced by width plus spacing, starting
                    // range above (7) or below (8) the anchor; update changes only top.
                    node.setPosition((node.width + this.spacing) * i + this.left, this.top - this.range);
                    break;
                }

                case 8:
                {
                    node.setPosition((node.width + this.spacing) * i + this.left, this.top + this.range);
                    break;
                }
                default:
break;
            }
        }
    }
}
