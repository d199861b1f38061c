package geo;

import java.awt.Graphics;

// The frame of the drawing area: origin pixel (X0, Y0), size XMAX x YMAX, pixels per unit unitex, unitey.
public class Repere {

	public int X0, Y0, XMAX, YMAX;

	public double unitex, unitey;

	public Repere(int X0, int Y0, int width, int height, double ux, double uy){
		MAJ(X0,Y0,width,height,ux,uy);
	}

	public void MAJ(int X0, int Y0, int width, int height, double ux, double uy){
		this.X0=X0; this.Y0=Y0;
		XMAX=width; YMAX=height;
		unitex=ux; unitey=uy;
	}

	/**
	 * unitex must be nonzero: 0 gives an infinite or NaN result.
	 */
	public double x(int X){return (X-X0)/unitex;}

	/**
	 * Rows grow downward, hence Y0-Y: with Y0=300 and unitey=50, row 250 gives y=1.
	 */
	public double y(int Y){return (Y0-Y)/unitey;}

	// rounded to the nearest pixel, so X(x(X))==X; the cast keeps huge values at the int bounds
	public int X(double x){return (int)Math.floor(X0+x*unitex+0.5);}

	public int Y(double y){return (int)Math.floor(Y0-y*unitey+0.5);}

	public void trace(Graphics g){
		g.drawLine(0,Y0,XMAX,Y0);
		g.drawLine(X0,0,X0,YMAX);
	}
}
