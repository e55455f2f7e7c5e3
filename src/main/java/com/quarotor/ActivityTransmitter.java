package com.quarotor;

import androidx.appcompat.app.AppCompatActivity;

public class ActivityTransmitter extends AppCompatActivity {
}
