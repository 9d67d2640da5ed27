/*
 * An activity that declares nothing beyond what AppCompatActivity provides.
 */
package net.brivaria.ajrnii.Activities;

import androidx.appcompat.app.AppCompatActivity;

public class VideoRecorder extends AppCompatActivity{
}
