/*
 * Holds the state of one snake segment: a color that has no setter, a position and width that can
 * change, and an explosion start time that begins at 0.
 */
package com.jalnetor.game.element;

import com.badlogic.gdx.graphics.Color;

public class SnakeElement {
    
    
    private Color color;
    private float posX;
    private float posY;
    private float snakeWidth;
    /**
     * Starts at 0 and changes only through setExplodeStartTime; nothing in this class reads a
     * clock.
     */
    private long explodeStartTime=0;

    /**
     * The color reference passed here is kept for the segment's lifetime, since no setter replaces
     * it.
     */
    public SnakeElement(Color c,float x,float y,float snakeWidth) {
        this.color =c;
        this.posX=x;
        this.posY=y;
        this.snakeWidth=snakeWidth;
    }

   

    public long getExplodeStartTime() {
        return explodeStartTime;
    }

    public void setExplodeStartTime(long explodeStartTime) {
        this.explodeStartTime = explodeStartTime;
    }    
    
    public Color getColor() {
        return color;
    }
    
    
    public float getPosX() {
        return posX;
    }

    public float getPosY() {
        return posY;
    }

    public void setPosX(float posX) {
        this.posX = posX;
    }

    public void setPosY(float posY) {
        this.posY = posY;
    }   

    public float getSnakeWidth() {
        return snakeWidth;
    }

    public void setSnakeWidth(float snakeWidth) {
        this.snakeWidth = snakeWidth;
    }
    
    
}
