/*
 * Fuses gyroscope and accelerometer samples into pitch and roll with a complementary filter and
 * reduces them to one tilt magnitude. It keeps at most one magnitude per second for the mean and
 * standard deviation. The first complementaty call after construction or clear() only records the
 * timestamp.
 */
package com.zallera.android.util;

import java.util.ArrayList;

public class MotionCal {
    
    private class CalVal {
        public long _time;
        public int _val;
        public CalVal(long t, int v) {
            _time = t;
            _val = v;
        }
    }
    
    // Complementary Filter Variables //
    private static final float NS2S = 1.0f / 1000000000.0f;
    private float alpha = 0.2f;
	private double pitch = 0;
    private double roll = 0;
    private double accPitch, dt;
	private double timestamp = 0;
	private double temp;
	
    private static final int MAX_TIME_SECOND = 20;
    private static final int INPUT_INTERVAL_SECOND = 1;
	
    ArrayList<CalVal> _list = new ArrayList<CalVal>();
    private long _last_input_time = 0;
    
    public MotionCal(){
    }
    
    /**
     * Pitch and roll are kept, so filtering resumes from the last estimate.
     */
    public void clear(){
        _list.clear();
        _last_input_time = 0;
        timestamp = 0;
    }
    
    public void complementaty(float[] gyroValue, float[] accelVal, double timestamp_){
    	if(timestamp == 0){
    		timestamp = timestamp_;
    		return;
    	}
		dt = (timestamp_ - timestamp) * NS2S;	//deltaTime
		timestamp = timestamp_;
		accPitch = (-Math.atan2(accelVal[0],accelVal[2])*180.0)/Math.PI;
		double accRoll = (Math.atan2(accelVal[1],accelVal[2])*180.0)/Math.PI;
		
		// Each angle moves by ((accel angle − estimate)/alpha + gyro rate)·dt; with alpha 0.2,
		// accPitch 10, pitch 0, gyro 0 and dt 0.02 s, pitch becomes 1.
		temp = (1/alpha)*(accPitch - pitch) + gyroValue[1];
		pitch = pitch + temp*dt;
		temp = (1/alpha)*(accRoll - roll) + gyroValue[0];
		roll = roll + temp*dt;
		
		int pitchVal = (int)pitch;
		int rollVal = (int)roll;
		
		// Angles are truncated to ints before they are combined, so roll 3.9 and pitch 4.2 give
		// sqrt(9+16) = 5.
		put((int)Math.sqrt(Math.pow(rollVal, 2) + Math.pow(pitchVal, 2)));
		
		mean();
		stddev();
    }
    
    
    /**
     * Values that arrive within 1000 ms of the last accepted one are dropped. The oldest entry is
     * removed, at most one per call, only when more than 20 are stored and it is older than 20 s.
     * Always returns 0.
     */
    public int put(int value){
        long cur_t = System.currentTimeMillis();
        
        if((cur_t - _last_input_time) < INPUT_INTERVAL_SECOND * 1000){
            return 0;
        }
        
        _last_input_time = cur_t;
        
        if(_list.size() > MAX_TIME_SECOND){
            if((cur_t - _list.get(0)._time) > MAX_TIME_SECOND * 1000){
                _list.remove(0);
            }
        }
        
        _list.add(new CalVal(cur_t, value));
            
        return 0;
    }    
    
    /**
     * Population standard deviation, dividing by the count: values 2 and 4 give mean 3 and a
     * result of 1; an empty list gives 0.
     */
    public double stddev(){
        double avg = mean();

        if(_list.size() <= 0)
        	return 0;
        
        double sum = 0;
        for(int i=0;i<_list.size();i++) {
            sum += Math.pow( _list.get(i)._val - avg, 2 );
        }
        return Math.sqrt( sum / _list.size() );
    }


    public double mean() {
    	try{
	    	int len = _list.size();
	        
	        if( len  <= 0){
	        	return 0;
	        }
	        double sum = 0.0;
	        for( int i=0; i < _list.size(); i++){
	        	sum = sum + _list.get(i)._val;
	        }
	        return sum/len;
    	}catch(Exception e){
    		return 0;
    	}
    }
    
}
