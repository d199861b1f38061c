package geo;

import java.awt.Graphics;

// A point of the frame that the user drags with the mouse.
public class PointLibre {

	public double x, y;

	public boolean deplace;

	public PointLibre(double x, double y){MAJ(x,y);}

	public void MAJ(double x, double y){this.x=x; this.y=y;}

	// the grab area: a few pixels around the point
	public boolean zone(int X, int Y, Repere R){
		// A 9 by 9 pixel square centred on the point: both axes must be within 4 pixels.
		return Math.abs(X-R.X(x))<=4 && Math.abs(Y-R.Y(y))<=4;
	}

	public void bouge(int X, int Y, Repere R){
		// Without deplace this does nothing. The pixel is mapped back to units through R.
		if (deplace) MAJ(R.x(X),R.y(Y));
	}

	public void trace(String name, Repere R, Graphics g){
		int X=R.X(x), Y=R.Y(y);
		g.drawLine(X-3,Y-3,X+3,Y+3);
		g.drawLine(X-3,Y+3,X+3,Y-3);
		g.drawString(name,X+5,Y-5);
	}
}
