package com.quamedex.recorder.adas.bean;

/**
 * One ADAS result for the screen: the vehicle speed the engine measured (m/s, negative while
 * unknown) and its calibration, null until the engine has one.
 */
public class DrawInfo {
    public float speed = -1;
    public Config config;

    public static class Config {
        /**
         * 1 once the camera's calibration can be trusted.
         */
        public int isCalibCredible;
    }
}
