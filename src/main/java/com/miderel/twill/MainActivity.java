/*
 * Unity player activity that keeps the base startup unchanged and adds an instance method
 * returning a minus b.
 */
package com.miderel.twill;

import android.os.Bundle;

import com.unity3d.player.UnityPlayerActivity;

public class MainActivity extends UnityPlayerActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);

    }

    public int sub(int a, int b){
        return a - b;
    }
}
