/*
 * Samples a keyframe array by linear interpolation, using f*duration as a fractional index and
 * returning the last value past the end.
 */
package hl.productor.theme;

public class Curve
{
	public AnimationProperty mode = AnimationProperty.Unkown;
	public float[] values = null;

	
	public float sample(float f, float duration)
	{    
	    // E.g. values {0,2,4}, f=0.5, duration=3 gives index 1.5, so the result is 3.
	    float fidx = f*duration;
	    
	    int idx0 = (int)Math.floor(fidx);
	   
	    float ret = 0;
	    if ( idx0 > values.length-1 )
	    {
	    	ret = values[values.length-1];
	    }
	    else
	    {
	    	float t = fidx-idx0;    
	    	int idx1 = Math.min(idx0+1, values.length-1);
	    	
	    	ret = (1.0f-t)*values[idx0] + values[idx1]*t;
	    }
	    	
	    return ret;	    
	}

}
