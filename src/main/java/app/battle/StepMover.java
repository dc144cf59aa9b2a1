/*
 * Eases one field of a UiFactory toward a goal over repeated advance calls: mode 0 moves left, 1
 * top, 2 width and 3 height. reset sets the goal and clears the step state. advance moves the
 * field by a fraction of the remaining gap and returns true once, on the call after it arrives.
 * isPending tells whether motion or that arrival report is still outstanding.
 */
package app.battle;

import app.ui.component.UiFactory;

public class StepMover
{
    private UiFactory target;
    private byte mode;
    private int goal;
    /**
     * Leftover motion in sixteenths of a pixel, kept between calls so that small gaps still close.
     */
    private int carry;
    private int stepDelta;
    private int restValue;
    /**
     * 0 idle, 1 moved on the last call, 2 arrived; advance turns 2 back to 0 before returning.
     */
    private byte state;

    public StepMover(UiFactory target, byte mode, int restValue)
{
        this.target = target;
        this.mode = mode;
        this.restValue = restValue;
        this.goal = this.restValue;
    }

    /**
     * Sets both goal and restValue to x; the target itself does not move until advance runs.
     */
    public void reset(int x)
{
        this.carry = 0;
        this.stepDelta = 0;
        this.state = 0;
        this.goal = this.restValue = x;
    }

    // eases toward the goal by a quarter of the remaining distance, carrying the fraction in 1/16 steps
    public boolean advance()
{
        switch (this.mode)
{
            case 0:
            {
                if (this.target.left == this.goal)
{
                    if (this.restValue == 0 || this.restValue == this.goal)
{
                        if (this.state > 0)
{
                            this.state = 2;
                        }
                    }
                    else
{
                        this.goal = this.restValue;
                    }
                }
                else
{
                    // The gap times 4 in sixteenths is a quarter of the gap: from 0 toward goal
                    // 100 the first call moves 25 and leaves carry 0, and the next moves 18 (300
                    // sixteenths) and keeps 12.
                    this.stepDelta = this.goal - this.target.left << 2;
                    this.carry += this.stepDelta;
                    this.target.left = (short) (this.target.left + (this.carry >> 4));
                    // A gap of 1 adds 4 per call, so the last pixel upward takes four calls.
                    // Downward the shift rounds toward minus infinity: gap -1 gives carry -4, a
                    // 1-pixel step, and carry 12 after masking.
                    this.carry &= 15;
                    this.state = 1;
                }

                break;
            }

            case 1:
            {
                if (this.target.top == this.goal)
{
                    if (this.restValue == 0 || this.restValue == this.goal)
{
                        if (this.state > 0)
{
                            this.state = 2;
                        }
                    }
                    else
{
                        this.goal = this.restValue;
                    }
                }
                else
{
                    this.stepDelta = this.goal - this.target.top << 2;
                    this.carry += this.stepDelta;
                    this.target.top = (short) (this.target.top + (this.carry >> 4));
                    this.carry &= 15;
                    this.state = 1;
                }

                break;
            }

            case 2:
            {
                if (this.target.width == this.goal)
{
                    if (this.state > 0)
{
                        this.state = 2;
                    }
                }
                else
{
                    this.stepDelta = this.goal - this.target.width << 2;
                    this.carry += this.stepDelta;
                    this.target.width = (short) (this.target.width + (this.carry >> 4));
                    this.carry &= 15;
                    this.state = 1;
                }

                break;
            }

            case 3:
            {
                if (this.target.height == this.goal)
{
                    if (this.state > 0)
{
                        this.state = 2;
                    }
                }
                else
{
                    this.stepDelta = this.goal - this.target.height << 2;
                    this.carry += this.stepDelta;
                    this.target.height = (short) (this.target.height + (this.carry >> 4));
                    this.carry &= 15;
                    this.state = 1;
                }

                break;
            }
        }

        // Arrival is reported on the first call that finds the field at the goal after at least
        // one step; a field already at the goal on the first call never reports.
        if (this.state == 2)
{
            this.state = 0;
return true;
        }

        return false;
    }

    /**
     * True while the field is away from the goal, or while state is 1: after the step that lands
     * exactly on the goal, this stays true until the next advance reports arrival.
     */
    public boolean isPending()
{
        switch (this.mode)
{
            case 0:
            {
                if (this.target.left != this.goal)
{
                    return true;
                }
                break;
            }

            case 1:
            {
                if (this.target.top != this.goal)
{
                    return true;
                }
                break;
            }

            case 2:
            {
                if (this.target.width != this.goal)
{
                    return true;
                }
                break;
            }

            case 3:
            {
                if (this.target.height != this.goal)
{
                    return true;
                }
                break;
            }
            default:
break;
        }

        return this.state == 1;
    }
}
