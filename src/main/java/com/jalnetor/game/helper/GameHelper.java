/*
 * Provides static helpers that pick one of four fixed colors at random and print log lines gated
 * by a static level.
 */
package com.jalnetor.game.helper;

import com.badlogic.gdx.graphics.Color;

import java.util.Random;

public class GameHelper {

    private static Color red = new Color(1, 0, 0, 1);
    private static Color blue = new Color(0.003921569f, 0.5882353f, 1, 1);
    public static Color yellow = new Color(0.94509804f, 1, 0, 1);
    private static Color green = new Color(0, 1, 0.08627451f, 1);
    private static int logLevel = 1;
    
    /**
     * Splits 0-999 into four bands of 250; for example, 600 falls in 500-749 and gives yellow.
     * Negative values and 750 or more give green.
     */
    private static Color getColorForInt(int no){
        if(no >=0 && no<250){
            return red;
        }else if(no >=250 && no<500){
            return blue;
        }else if(no >=500 && no<750){
            return yellow;
        }else{
            return green;
        }
    }
    
    public static Color getRandomColor(){
      // nextInt(1000) returns 0-999, so each color has a 1 in 4 chance.
      Random rn = new Random();
      int range = 1000;
      int randomNum =  rn.nextInt(range);
      return getColorForInt(randomNum);
    }
    
    public static void log(String toLog){
        // With logLevel at 1, this prints only if the level is raised to 1000 or more.
        if(logLevel >=1000){
            System.out.println("GameLOG - "+toLog);
        }
    }
    
}
