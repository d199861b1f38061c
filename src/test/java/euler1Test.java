/*
 * Drives the euler1 program as its own main starts it: the window is found by title, then text
 * fields, Ok buttons, mouse drags and painting are run on the AWT event thread. Checks rebuild
 * expected pixels from the shared frame R with Repere's own rounding and compare them with the
 * panel's column arrays Yf and Yg. Since every test shares one window, most start with remet, and
 * demarrage carries Order(1) so it runs first and sees the untouched start values.
 */
import static org.junit.jupiter.api.Assertions.*;

import geo.Repere;

import java.awt.Button;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.util.function.DoubleBinaryOperator;
import java.util.function.DoubleUnaryOperator;

import javax.swing.JFrame;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

// The program as main starts it: one window, shared by every test (R, O, I, D are static).
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class euler1Test {

	static euler1 p;

	/**
	 * A 1x1 image gives paint a Graphics that draws nothing on screen; drawing outside it is
	 * simply clipped.
	 */
	static final Graphics gr=new BufferedImage(1,1,BufferedImage.TYPE_INT_RGB).getGraphics();

	@BeforeAll
	static void demarre() throws Exception {
		euler1.main(null);
		// The panel is the first component of the content pane of the visible frame titled euler1.
		for (Frame f: Frame.getFrames())
			if (f.isVisible() && "euler1".equals(f.getTitle())) p=(euler1)((JFrame)f).getContentPane().getComponent(0);
		// Waits up to about ten seconds, 100 tries of 100 ms, each flushing the event queue with
		// an empty task so a pending paint can set R.
		for (int i=0;i<100 && euler1.R==null;i++) {sur(()->{}); Thread.sleep(100);}
		assertNotNull(euler1.R,"the window was never painted");
	}

	/**
	 * invokeAndWait blocks until r has run, so the asserts that follow see its effects.
	 */
	static void sur(Runnable r) throws Exception {EventQueue.invokeAndWait(r);}

	// fills the fields (field, text, ...), presses the button and paints, on the event thread
	static void clic(Button b, Object... tv) throws Exception {
		sur(()->{
			// tv alternates field and text, so an odd length throws on the missing text.
			for (int i=0;i<tv.length;i+=2) ((TextField)tv[i]).setText((String)tv[i+1]);
			p.actionPerformed(new ActionEvent(b,ActionEvent.ACTION_PERFORMED,"Ok"));
			p.paint(gr);
		});
	}

	static void remet() throws Exception {
		// Restores the start values that demarrage checks, so each test begins from the same frame
		// and functions.
		clic(p.ok, p.tg,"1-y", p.tf,"1-exp(-x)", p.tx0,"0", p.ty0,"0", p.tpas,"0.2",
			p.tXO,"225", p.tYO,"300", p.tux,"50", p.tuy,"50");
	}

	static void souris(int id, int X, int Y){p.dispatchEvent(new MouseEvent(p,id,0,0,X,Y,1,false));}

	// a drag from pixel 1 to pixel 2 through the panel's listeners, painted before the release
	static void glisse(int X1, int Y1, int X2, int Y2) throws Exception {
		sur(()->{
			souris(MouseEvent.MOUSE_PRESSED,X1,Y1);
			souris(MouseEvent.MOUSE_DRAGGED,X2,Y2);
			p.paint(gr);
			souris(MouseEvent.MOUSE_RELEASED,X2,Y2);
		});
	}

	// Yf holds f at every column
	static void courbe(DoubleUnaryOperator f){
		Repere R=euler1.R;
		// The expected pixel goes through R.x then R.Y exactly as a column would, so the ints must
		// match exactly.
		for (int i=0;i<R.XMAX;i++) assertEquals(R.Y(f.applyAsDouble(R.x(i))),p.Yf[i],"X="+i);
	}

	// Yg holds Euler's iterates of y'=g from (x0, y0), both ways, at their columns
	static void euler(DoubleBinaryOperator g){
		Repere R=euler1.R;
		int n=0;
		for (int j=-1;j<=1;j+=2) {
			double x=p.x0, y=p.y0, y1;
			// j=-1 walks left from x0, then j=1 walks right, while the column stays within
			// 0..XMAX-1; with g=1-y, x0=y0=0 and pas 0.2, the first left step gives x=-0.2,
			// y=-0.2.
			while (R.X(x)>=0 && R.X(x)<R.XMAX) {
				assertEquals(R.Y(y),p.Yg[R.X(x)],"x="+x);
				y1=g.applyAsDouble(x,y);
				x=x+p.pas*j; y=y+y1*p.pas*j; n++;
			}
		}
		// At least 11 checked points, so a start point off-screen cannot pass with no checks.
		assertTrue(n>10);
	}

	@Test @Order(1)
	void demarrage(){
		assertEquals(0.2,p.pas);
		courbe(x->1-Math.exp(-x));
		euler((x,y)->1-y);
	}

	@Test
	void okDuHaut() throws Exception {
		clic(p.ok, p.tf,"-x^2/4+2x-2(x+1)/3+sqrt(4)exp(0)sin(pi/6)*3+max(x,1)", p.tg,"x-y/2",
			p.tx0,"-1", p.ty0,"2", p.tpas,"0.5", p.tXO,"225", p.tYO,"300", p.tux,"50", p.tuy,"50");
		assertFalse(p.erreurf || p.erreurg);
		courbe(x->0-Math.pow(x,2)/4+2*x-2*(x+1)/3+Math.sqrt(4)*Math.exp(0)*Math.sin(Math.PI/6)*3+Math.max(x,1));
		assertEquals(-1,p.x0);
		euler((x,y)->x-y/2);
		// a division by zero blanks its own column only
		clic(p.ok, p.tf,"1/x");
		int X0=euler1.R.X0;
		assertFalse(p.erreurf);
		// Column X0 is x=0, where 1/x divides by zero; Yf keeps -1 there while the next column is
		// drawn normally.
		assertEquals(-1,p.Yf[X0]);
		assertEquals(euler1.R.Y(1/euler1.R.x(X0+1)),p.Yf[X0+1]);
		// a literal 21 or a closed group before "^" is an operand, not a pending "*"
		clic(p.ok, p.tf,"x+21^2/100-(x*2)^2");
		assertFalse(p.erreurf);
		courbe(x->x+Math.pow(21,2)/100-Math.pow(x*2,2));
	}

	@Test
	void mauvaiseEntree() throws Exception {
		remet();
		clic(p.ok, p.tpas,"0.5", p.tx0,"0.3");
		// Every field is invalid here; the asserts show the earlier values kept and the fields
		// rewritten from them.
		clic(p.ok, p.tpas,"-1", p.tux,"0", p.tuy,"abc", p.tx0,"", p.ty0,"z", p.tXO,"?");
		assertEquals(0.5,p.pas);
		assertEquals(50,euler1.R.unitex);
		assertEquals(50,euler1.R.unitey);
		assertEquals(225,euler1.R.X0);
		assertEquals("0.5",p.tpas.getText());
		assertEquals("50.0",p.tuy.getText());
		assertEquals("0.3",p.tx0.getText());
		assertEquals("0.0",p.ty0.getText());
		assertEquals("225",p.tXO.getText());
		clic(p.ok, p.tf,"2+");
		assertTrue(p.erreurf);
		clic(p.ok, p.tf,"x", p.tg,"foo(y)");
		assertFalse(p.erreurf);
		assertTrue(p.erreurg);
		clic(p.ok, p.tg,"1-y");
		assertFalse(p.erreurg);
		euler((x,y)->1-y);
	}

	@Test
	void okDuBas() throws Exception {
		remet();
		clic(p.ok1, p.tXO,"300", p.tYO,"200", p.tux,"40", p.tuy,"80");
		Repere R=euler1.R;
		assertEquals(300,R.X0);
		assertEquals(200,R.Y0);
		assertEquals(40,R.unitex);
		assertEquals(80,R.unitey);
		courbe(x->1-Math.exp(-x));
		euler((x,y)->1-y);
	}

	@Test
	void redimensionne() throws Exception {
		remet();
		clic(p.ok1, p.tXO,"260", p.tYO,"280");
		sur(()->{
			// Shrinks the panel by 40x30; XMAX follows the new width while the origin stays put.
			p.setSize(p.getWidth()-40,p.getHeight()-30);
			p.paint(gr);
		});
		assertEquals(p.getWidth(),euler1.R.XMAX);
		assertEquals(260,euler1.R.X0);
		assertEquals(280,euler1.R.Y0);
		assertEquals("260",p.tXO.getText());
		courbe(x->1-Math.exp(-x));
		// Restores the size for the tests that follow.
		sur(()->{p.setSize(p.getWidth()+40,p.getHeight()+30); p.paint(gr);});
	}

	@Test
	void glisser() throws Exception {
		remet();
		Repere R=euler1.R;
		// D lies on O at the start and is grabbed first
		glisse(225,300,275,325);
		assertEquals(1,p.x0);
		assertEquals(-0.5,p.y0);
		assertEquals("1.0",p.tx0.getText());
		assertEquals("-0.5",p.ty0.getText());
		assertEquals(0,euler1.O.x);
		assertEquals(1,euler1.I.x);
		assertEquals(1,euler1.I.y);
		euler((x,y)->1-y);
		// a pixel where R.X(R.x(X)) would miss X if R.X did not round
		glisse(225,300,115,80);
		assertEquals(115,R.X0);
		assertEquals(80,R.Y0);
		assertEquals("115",p.tXO.getText());
		assertEquals("80",p.tYO.getText());
		assertEquals(1,euler1.D.x);
		glisse(165,30,215,55);
		assertEquals(100,R.unitex);
		assertEquals(25,R.unitey);
		assertEquals("100.0",p.tux.getText());
		assertEquals("25.0",p.tuy.getText());
		assertEquals(215,p.X);
		assertEquals(115,R.X0);
		courbe(x->1-Math.exp(-x));
	}
}
