import geo.PointLibre;
import geo.Repere;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Label;
import java.awt.Panel;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.util.Random;
import java.util.StringTokenizer;

import javax.swing.JFrame;

public class euler1 extends Panel implements MouseListener, MouseMotionListener, ActionListener {

  static final long serialVersionUID = 220926L;

	/**
	 * Off-screen buffer and its Graphics; paint recreates both whenever the panel size changes.
	 */
	static Image img;

	static  Graphics g;

	static   Repere R;
	
	static PointLibre O ,I,D;
	
	TextField tf, tg,  tXO, tYO, tux, tuy,tx0,ty0,tpas;
	
	Button ok,ok1;
	
	static StringTokenizer st;
	
	/**
	 * Postfix code for f and for y'. Each entry is an operator code, a variable code, or a 0
	 * followed by a literal value.
	 */
	double  listef[],listeg[];
	
	/**
	 * nlistef and nlisteg count the entries used. maxf and maxg are the array capacities, and
	 * epaisseur is the radius in pixels of the Euler dots.
	 */
	int nlistef, nlisteg, maxf, maxg, epaisseur=2;
	
	/**
	 * Pixel row of each curve for each screen column, or -1 where nothing is drawn there.
	 */
	int Yf[], Yg[];
	
	/**
	 * der is true when the last code appended is an operator that follows its operands. resval
	 * goes false when image meets a domain error such as sqrt of a negative number or division by
	 * zero.
	 */
	boolean  erreur, erreurf, erreurg, der, dernbr, resval;
	
	// avder: the entry before the last pending operator is a pending operator too
	boolean avder;
	
	boolean bXY, paffpan;
	
	int X, Y, Xp, Yp, Xret, Yret;
	
	/**
	 * Evaluation stack shared by both code lists, so addListe keeps it at least as large as the
	 * larger list.
	 */
	double pile[];

	int npile;
	
	Random rnd;
	
	double xmin, xmax;

	/**
	 * Pixel position of the origin. ux and uy are the pixels per unit, and pas is the Euler step.
	 */
	int X0=225, Y0=300;
	
	double  ux=50,uy=50, pas=0.2, x0=0, y0=0;
	
	String syp="1-y",sfx="1-exp(-x)";
	
	Font f=new Font("SansSerif",Font.PLAIN,10);

	Color gristresclair = new Color(224,224,224);
	
	String chiffres="0123456789.", lettres="ABCDEFGHIJKLMNOPQRSTUVWXYZ";
	
	// inserts the implicit "*" signs, then compiles the expression into postfix code
	private void analyse(boolean bXY){
		this.bXY=bXY;
		int i;
		char c,d;
		boolean espace=false,op,notop,digit,lettre,digit1,lettre1,ouv,fer;
		String s="";
		erreur=false;
		if (bXY) s=tf.getText().toUpperCase().trim();
		else s=tg.getText().toUpperCase().trim();
		String s1=""; d=' ';
		String rem;
		rem="";
		for (i=0;i<s.length();i++){
			c=s.charAt(i);
			if (c==' ') espace=true;
			else {
				digit= (chiffres.indexOf(d)>=0);
				lettre= (lettres.indexOf(d)>=0);
				digit1= (chiffres.indexOf(c)>=0);
				lettre1= (lettres.indexOf(c)>=0);
				ouv=(c=='(');
				fer=(d==')');
				if (lettre) rem=rem+d;
				notop=(opCodeOf(rem)==0);
				// previous character is a letter that does not end a function name
				op=(lettre && notop);
				// Inserts implicit multiplication. For example, "2X" becomes "2*X", "X2" becomes
				// "X*2", ")(" becomes ")*(" and "X Y" becomes "X*Y". "EXP(" stays as it is because
				// rem has built up the function name "EXP". A space is inserted between a function
				// name and a following digit.
				if ((espace && digit && digit1)
					|| (espace && op && lettre1)
					|| (digit && (lettre1 || ouv))
					|| op && (digit1 || ouv)
					|| (fer && (digit1 || lettre1 || ouv)))
				s1=s1+"*";
				else if (!notop && digit1) s1=s1+" ";
				d=c;
				espace=false;
				if (!(lettre1 && op)) rem="";
			}
			s1=s1+c;
		}
		// The delimiters are returned as tokens, so operators and brackets reach parseElement one
		// by one.
		st = new StringTokenizer(s1,"()*+-/^,",true);
		if (bXY) nlistef=0;
		else nlisteg=0;
		parse();
		if (bXY) erreurf=erreur;
		else erreurg=erreur;
	}
	
	private void parse(){
		int i=0;
		// parse returns when parseElement gets ")" or runs out of tokens (-1). Each nested "("
		// therefore consumes exactly up to its matching ")".
		der=true;
		while (st.hasMoreTokens()) if (parseElement(i++)==-1) break;
	}
	
	private String suivant(){
		String s="";
		while (st.hasMoreTokens() && s.length()==0)
		s=st.nextToken().trim();
		return s;
	}

	private int parseElement(int i) {
		int h=-1, opid, rang;
		String s=suivant();
		double val=0.0;
		boolean b;
		// A comma only separates the two arguments of MAX or MIN, so it is skipped.
		if (s.equals(",")) s=suivant();
		if (s.length()==0) return h;
		try {
			val=Double.valueOf(s).doubleValue();
			addListe(val,true);
			h=0; der=false;
		}
		catch (NumberFormatException e){
			s=s.toUpperCase();
			if (s.equals("X")) {addListe(1,false);h=0; der=false;}
			else if (s.equals("Y")) {addListe(2,false);h=0; der=false;}
			else if (s.equals("PI")) {addListe(-1,false);h=0; der=false;}
			else if (s.equals("E")) {addListe(-2,false);h=0; der=false;}
			else if (s.equals("(")) {parse(); h=0;}
			else if (s.equals(")")) der=false;
			else {
				opid=opCode(s);
				// A leading minus becomes 0 minus the operand: "-X" compiles to 0, 0, 1, -22.
				if (opid==-22 && i==0) addListe(0.0,true);
				rang=Math.abs(opid);
				int j,aj,k,ak;
				if (bXY) j=(i>0)? (int)listef[nlistef-1]:0;
				else j=(i>0)? (int)listeg[nlisteg-1]:0;
				aj=Math.abs(j);
				// The last entry counts as an operator only when der says so. Otherwise it is a
				// value or a variable code that merely looks like a number.
				aj=(aj>=20 && der)?aj:0;
				k=0; ak=0;
				// operator priority: pull back the pending operators of higher rank
				if (rang>=20 && rang<aj) {
					if (bXY)
						{nlistef--;
						k=(nlistef>=1)?(int)listef[nlistef-1]:0;}
					else
						{nlisteg--;
						k=(nlisteg>=1)?(int)listeg[nlisteg-1]:0;}
					ak=Math.abs(k);
					ak=(ak>=20 && avder)?ak:0;
					if (rang<ak && ak<aj){
						if (bXY) nlistef--;
						else  nlisteg--;
					}
				}
				b=der;
				// The right operand, or the bracketed argument of a function, is compiled first,
				// so the operator lands after it in postfix order.
				h=parseElement(0);
				addListe(opid,false);
				der=b;
				if (rang>=20)
					{if(rang<ak && ak<aj){
						 addListe(k,false);
					}			
					if (rang<aj) {addListe(j,false);}
					}
				der=true;
				avder=(rang>=20 && rang<aj);
		}}
		return h;
	}
	/**
	 * Like opCodeOf, but an unknown name sets the syntax error flag.
	 */
	private int opCode(String op){
		int i=opCodeOf(op);
		if (i==0) erreur=true;
		return i;
	}

	/**
	 * Codes 3 to 14 take one argument. 15, 16 and the signed codes 20 to 22 take two, and the sign
	 * separates the operators that share a rank.
	 */
	private int opCodeOf(String op){
		int i=0;
		if (op.equals("ABS")) i=3;
		else if (op.equals("SQRT")) i=4;
		else if (op.equals("RAC")) i=4;
		else if (op.equals("LN")) i=5;
		else if (op.equals("EXP")) i=6;
		else if (op.equals("SIN")) i=7;
		else if (op.equals("COS")) i=8;
		else if (op.equals("TAN")) i=9;
		else if (op.equals("ASIN")) i=10;
		else if (op.equals("ACOS")) i=11;
		else if (op.equals("ATAN")) i=12;
		else if (op.equals("INT")) i=13;
		else if (op.equals("ENT")) i=13;
		else if (op.equals("RND"))i=14;
		else if (op.equals("MAX"))i=15;
		else if (op.equals("MIN"))i=16;
		else if (op.equals("^")) i=20;
		else if (op.equals("*")) i=21;
		else if (op.equals("/")) i=-21;
		else if (op.equals("+")) i=22;
		else if (op.equals("-")) i=-22;
		return i;
	}
	
	// a numeric value is stored as code 0 followed by the value
	private void addListe(double d, boolean bVal){
		if (bXY){
			// Growth is triggered one slot early because a literal needs two entries. The first
			// call finds max at 0 and allocates 20 entries.
			if (nlistef>=maxf-1){
				if (listef==null){
					maxf=20;
					listef=new double[maxf];
					if ((pile==null) || (maxf>pile.length)) pile=new double[maxf];
				}
				else {
					maxf=maxf*2;
					double z[]=new double[maxf];
					System.arraycopy(listef,0,z, 0 , listef.length);
					listef=z;
					if ((pile==null) || (maxf>pile.length)) pile=new double[maxf];
				}
			}
			if (bVal) listef[nlistef++]=0;
			listef[nlistef++]=d;
		}
		else {
			if (nlisteg>=maxg-1){
				if (listeg==null){
					maxg=20;
					listeg=new double[maxg];
					if ((pile==null) || (maxg>pile.length)) pile=new double[maxg];
				}
				else {
					maxg=maxg*2;
					double z[]=new double[maxg];
					System.arraycopy(listeg,0,z, 0 , listeg.length);
					listeg=z;
					if ((pile==null) || (maxg>pile.length)) pile=new double[maxg];
				}
			}
			if (bVal) listeg[nlisteg++]=0;
			listeg[nlisteg++]=d;
		}
	}
	
	private void ccourbe(boolean bfg, int Y[]){
		int i,j;
		double x,y,y1;
		if (bfg){
			// Each column restarts from the stored error flag, so one failing column does not hide
			// the later ones. Columns where resval is false stay at -1.
			for (i=0;i<R.XMAX;i++){
				erreur=erreurf;
				if (erreur) {Y[i]=-1; continue;}
				y=image(listef,nlistef,R.x(i),0);
				erreurf=erreur;
				if(resval) Y[i]=R.Y(y);
				else Y[i]=-1;
			}
		}
		else {
			// Any column the Euler path does not reach stays blank.
			for (i=0;i<Y.length;i++) Y[i]=-1;
			erreur=erreurg;
			if (erreur) return;
			// Euler method, backwards then forwards from (x0, y0)
			for (j=-1;j<=1;j+=2){
				x=x0; y=y0;
				while(x>=xmin && x<=xmax){
					i=R.X(x);
					if (i>=0 && i<Y.length) Y[i]=R.Y(y);
					y1=image(listeg,nlisteg,x,y);
					erreurg=erreur;
					x=x+pas*j;
					// With y'=1-y, (x0,y0)=(0,0) and pas=0.2, the slope is 1, so the next point is
					// (0.2, 0.2). The slope there is 0.8, giving (0.4, 0.36).
					y=y+y1*pas*j;
				}
			}
		}
	}

	/**
	 * Evaluates postfix code at (x, y). It returns NaN with resval false on a domain error, and
	 * NaN with erreur set when the stack underflows or does not end with exactly one value.
	 */
	private double image(double code[], int maxcode, double x, double y){
		resval=true; 
		if (code==null || maxcode==0) {resval=false;return Double.NaN;}
		double d,d1; int j, i; npile=0;
		i=0;
		while (i<maxcode && !erreur && resval) {
			j=(int)code[i++];
			// Code 0 is followed by the literal itself, so i advances twice.
			if (j==0) pile[npile++]=code[i++]; 
			else if (j==1) pile[npile++]=x; 
			else if (j==2) pile[npile++]=y; 
			else if (j==-1) pile[npile++]=Math.PI; 
			else if (j==-2) pile[npile++]=Math.E; 
			else if (j>=2 && j<15) {
				if (npile==0) erreur=true;
				else {
					d=pile[--npile];
					switch (j){
						case 3: d=Math.abs(d); break;
						case 4: resval=(d>=0);
								 d=Math.sqrt(d); break;
						case 5: resval=(d>=0);
					    		 d=Math.log(d); break;
						case 6: d=Math.exp(d); break;
						case 7: d=Math.sin(d); break;
						case 8: d=Math.cos(d); break;
						case 9: d=Math.tan(d); break;
						case 10: resval=(d>=-1.0 && d<=1.0);
					    d=Math.asin(d); break;
						case 11: resval=(d>=-1.0 && d<=1.0);
					    d=Math.acos(d); break;
						case 12: d=Math.atan(d); break;
						case 13: d=Math.floor(d); break;
						case 14: d=rnd.nextDouble()*d; break;
					}
					pile[npile++]=d;
				}
			}
			else {
				if (npile<2) erreur=true;
				else {
					// Binary operators replace the top two values with one, taking the left
					// operand from the lower slot.
					d=pile[npile-2];
					d1=pile[--npile];
					switch (j){
						case -22: d=d-d1; break;
						case -21: resval=(d1!=0);
								 d=d/d1; break;
						case 15: d=Math.max(d,d1); break;
						case 16: d=Math.min(d,d1); break;
						case 20:try {
									 d=Math.pow(d,d1); resval=!Double.isNaN(d); break;
								} catch (ArithmeticException e) { resval=false; break;}
						case 21: d=d*d1; break;
						case 22: d=d+d1; break;
					}
					pile[npile-1]=d;
				}
			}
		}
		if (!resval) return Double.NaN;
		else if (npile!=1) {erreur=true; return Double.NaN;}
		else return pile[0];
	}
	
	
	/**
	 * Adds a label and a wide text field to p, pre-filled when v is non-null. addlt1 and addlti
	 * below do the same with a narrow field showing a number.
	 */
	private TextField addlt(Panel p,String s, String v){
		TextField t;
		Label l=new Label(s);
		l.setFont(f);
		p.add(l);
		p.add(t=new TextField(30));
		t.setFont(f);
		if (v!=null) t.setText(v);
		return t;
	}

	private TextField addlt1(Panel p,String s, double val){
		TextField t;
		Label l=new Label(s);
		l.setFont(f);
		p.add(l);
		p.add(t=new TextField(Double.toString(val),3));
		t.setFont(f);
		return t;
	}

	private TextField addlti(Panel p,String s, int val){
		TextField t;
		Label l=new Label(s);
		l.setFont(f);
		p.add(l);
		p.add(t=new TextField(Integer.toString(val),3));
		t.setFont(f);
		return t;
	}
	
	/**
	 * Every button reports to this panel's actionPerformed.
	 */
	private Button addb(Panel p, String s){
		Button b=new Button(s);
		p.add(b);
		b.setFont(f);
		b.addActionListener(this);
		return b;
	}
	
	public euler1() {
		setLayout(new BorderLayout());
		Panel p=new Panel();
		p.setBackground(Color.lightGray);
		add(p,BorderLayout.NORTH);
		tg=addlt(p,"y'=",syp);
		tf=addlt(p,"f(x)=",sfx);
		tx0=addlt1(p,"x0=",x0);
		ty0=addlt1(p,"y0=",y0);
		tpas=addlt1(p,"pas=",pas);
		ok=addb(p,"Ok");
		Panel pp=new Panel();
		pp.setBackground(Color.lightGray);
		add(pp,BorderLayout.SOUTH);
		tXO=addlti(pp,"X0=",X0);
		tYO=addlti(pp,"Y0=",Y0);
		tux=addlt1(pp,"ux=",ux);
		tuy=addlt1(pp,"uy=",uy);
		ok1=addb(pp,"Ok");
		rnd = new Random();
		addMouseMotionListener(this);
		addMouseListener(this);
		ok.addActionListener(this);
	}
	
	/**
	 * Truncates downward to a multiple of 1/n: arrondi(3.14159,100) gives 3.14, and
	 * arrondi(-1.234,100) gives -1.24.
	 */
	private double arrondi(double x, double n){
		return Math.floor(x*n)/n;
	}
	
	/**
	 * Skips the default background clear, since paint covers the whole panel from the buffer.
	 */
	public void update(Graphics g){paint(g);}
	
	int gw, gh;
	
	public void paint(Graphics gr){
		if (img==null || gw!=getSize().width || gh!=getSize().height){
		    gw=getSize().width;
		    gh=getSize().height;
			img=createImage(gw, gh);
			if (g!=null) g.dispose();
			g=img.getGraphics();
			// The first paint builds the frame, the points and both code lists, because the Repere
			// needs the panel size.
			if (R==null) {
				R = new Repere(X0,Y0,gw,gh,ux,uy);
				O=new PointLibre(0,0); 
				I=new PointLibre(1,1);
				D =new PointLibre (x0,y0);
				xmin=R.x(0);
				xmax=R.x(R.XMAX);
				Yf=new int[R.XMAX];
				Yg=new int[R.XMAX];
				if (syp!=null && syp.length()!=0) {
					analyse(false);
					ccourbe(false,Yg);
				}
				else for (int i=0;i<R.XMAX;i++) Yg[i]=-1;
				if (sfx!=null && syp.length()!=0) {
					analyse(true);
					ccourbe(true,Yf);
				}
				else for (int i=0;i<R.XMAX;i++) Yf[i]=-1;
			}
			else {
				R.MAJ(R.X0,R.Y0,gw,gh,ux,uy);
				O.MAJ(0,0); 
				I.MAJ(1,1);
				D.MAJ(x0,y0);
				xmin=R.x(0);
				xmax=R.x(R.XMAX);
				Yf=new int[R.XMAX];
				Yg=new int[R.XMAX];
			}

		}
		
		g.setFont(f);
		g.setColor(Color.WHITE);
		g.fillRect(0,0,R.XMAX,R.YMAX);
		if (O.deplace || I.deplace){
		  if(O.deplace){
			R.MAJ(R.X(O.x),R.Y(O.y),gw,gh,R.unitex,R.unitey);
		  	tXO.setText(Integer.toString(R.X0));
		  	tYO.setText(Integer.toString(R.Y0));
		  }
		  else {
			double dx=I.x,dy=I.y;
			if (dx>0 && dy>0){
				ux=R.X(dx)-R.X0;
				uy=R.Y0-R.Y(dy);
				R.MAJ(R.X0,R.Y0,gw,gh,ux,uy);
				tux.setText(Double.toString(ux));
				tuy.setText(Double.toString(uy));
			}
		  }
			O.MAJ(0,0); 
			I.MAJ(1,1);
			D.MAJ(x0,y0);
		}
		else  if (D.deplace) {
			x0=D.x;
			y0=D.y;
			tx0.setText(Double.toString(x0));
			ty0.setText(Double.toString(y0));
		}
		xmin=R.x(0);
		xmax=R.x(R.XMAX);
		// Both curves are recomputed on every paint, so each drag redraws them from the new frame.
		ccourbe(true, Yf);
		ccourbe(false,Yg);
		g.setColor(Color.BLACK);
		g.drawString("("+arrondi(R.x(X),100)+", "+arrondi(R.y(Y),100)+")",2,tXO.getParent().getY()-20);
		g.setColor(Color.RED);
		R.trace(g);
		O.trace("O", R,g);
		I.trace("I", R,g);
		D.trace("D", R,g);
		if(erreurf)
			g.drawString("Erreur de syntaxe : f",2,tXO.getParent().getY()-10);
		else 
			if (erreurg)
				g.drawString("Erreur de syntaxe : y'",2,tXO.getParent().getY()-10);
			else {
				g.setColor(Color.GREEN);
				int i,j;
				// f is drawn one pixel per column. A row of -1 falls just outside the panel.
				for (i=0;i<R.XMAX;i++) {j=Yf[i];g.drawLine(i, j,i,j);}
				g.setColor(Color.BLUE);
				for (i=0;i<R.XMAX;i++) {j=Yg[i];
				   // Each Euler point is a filled dot 2*epaisseur+1 pixels wide.
				   if (j>=0) g.fillOval(i-epaisseur,j-epaisseur, epaisseur+epaisseur+1, epaisseur+epaisseur+1);}
			}
		gr.drawImage(img, 0, 0, this);
	}

	public void mousePressed(MouseEvent e){
		int X=e.getX();
		int Y=e.getY();
		// only the first point found under the cursor is grabbed
		if ((D.deplace = D.zone(X, Y,R)) ||
				(I.deplace = I.zone(X,Y,R)) ||
				(O.deplace= O.zone(X, Y,R))){ ;}
	}

	/**
	 * The pointer position is kept in X and Y for the coordinate readout drawn by paint.
	 */
	public void mouseDragged(MouseEvent e){
		X=e.getX();
		Y=e.getY();
		D.bouge(X,Y,R);
		I.bouge(X,Y,R);
		O.bouge(X,Y,R);
		repaint();
	}

	public void mouseReleased(MouseEvent e){
		// Releasing the mouse ends every drag.
		O.deplace=I.deplace=D.deplace=false;
	}

	public void mouseMoved(MouseEvent e){
		X=e.getX();
		Y=e.getY();
		// A hand cursor shows that a point can be grabbed.
		if (D.zone(X, Y,R) || I.zone(X,Y,R) || O.zone(X, Y,R))
		   setCursor(new Cursor(Cursor.HAND_CURSOR));
		else setCursor(new Cursor(Cursor.DEFAULT_CURSOR));}

	public void mouseClicked(MouseEvent e){}
	public void mouseEntered(MouseEvent e){}
	public void mouseExited(MouseEvent e){}

	public void actionPerformed(ActionEvent ae){
		if (ae.getSource()==ok || ae.getSource()==ok1){
			double ux1=0,uy1=0,pas1=0;
			try {ux1=Double.parseDouble(tux.getText()) ;} catch (NumberFormatException e) {;}
			try {uy1=Double.parseDouble(tuy.getText()) ;} catch (NumberFormatException e) {;}
			// A unit or step that is unreadable or not positive keeps its previous value. The
			// origin and x0, y0 keep theirs only when unreadable. Each field is then rewritten
			// with the value actually used.
			ux=ux1>0?ux1:ux; 
			uy=uy1>0?uy1:uy;
			tux.setText(Double.toString(ux));
			tuy.setText(Double.toString(uy));
			int xo=R.X0,yo=R.Y0;		
			try {xo=Integer.parseInt(tXO.getText()) ;} catch (NumberFormatException e) {;}
			tXO.setText(Integer.toString(xo));
			try {yo=Integer.parseInt(tYO.getText()) ;} catch (NumberFormatException e) {;}
			tYO.setText(Integer.toString(yo));
			try {pas1=Double.parseDouble(tpas.getText()) ;} catch (NumberFormatException e) {;}
			pas=pas1>0?pas1:pas;
			try {x0=Double.parseDouble(tx0.getText());} catch (NumberFormatException e) {;}
			try {y0=Double.parseDouble(ty0.getText());} catch (NumberFormatException e) {;}
			tpas.setText(Double.toString(pas));
			tx0.setText(Double.toString(x0));
			ty0.setText(Double.toString(y0));
			R.MAJ(xo,yo,gw,gh,ux,uy);	
			O.MAJ(0,0); I.MAJ(1,1);
			D.MAJ(x0,y0);
			// Both expressions are reparsed before repaint so that paint draws from the edited
			// text.
			analyse(true);
			analyse(false);
			repaint();
		}		
	}
	
	
	/**
	 * Opens an 800 by 500 window containing the panel.
	 */
	public static void main(String[] args) {
    	int W=800,H=500;
    	euler1 leuler =new euler1();
    	JFrame fen = new JFrame("euler1");
    	fen.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
    	fen.add(leuler);
    	fen.setSize(W, H);
    	fen.setVisible(true);
	}
}
