package PrideDex.data;

import java.awt.Label;

class BIMDataExec$1 extends Thread {
	
	private final BIMDataExec.AutoDisconDialog refADD;
	private final long stTime;
	private final long timeL2;
	private final Label tempLabel;
	private final BIMDataExec.AutoDisconDialog owner;

	
	BIMDataExec$1(BIMDataExec.AutoDisconDialog owner, BIMDataExec.AutoDisconDialog refADD, long stTime, long timeL2, Label tempLabel) {
		
		this.owner = owner;
		this.refADD = refADD;
		this.stTime = stTime;
		this.timeL2 = timeL2;
		this.tempLabel = tempLabel;
	}

	@Override
	public void run() {
		
        long tempLong = 0;
        // Polls every 500 ms and ends as soon as another thread clears stayAlive.
        while ( true ) {

            synchronized( refADD.syncSA ) {

                if ( !refADD.isStayAlive() )
                    break;
            }

            try {

                Thread.sleep( 500 );
            } catch ( Exception xx ) {}

            {
                long nowTime = System.currentTimeMillis();

                if ( ( nowTime - stTime ) > timeL2 ) {

                    // stayAlive is checked again under the lock, so the close flags are set only
                    // if no one else ended the dialog in the meantime.
                    synchronized( refADD.syncSA ) {
                        if ( refADD.isStayAlive() ) {

                            refADD.setStayAlive(false);

                            refADD.setCloseConBo(true);
                            refADD.setFinished(true);
                            break;

                        }
                    }
                }

                // remaining seconds until the automatic disconnect
                tempLong = ( timeL2 - ( nowTime - stTime ) ) / 1000;

                // For example, timeL2 = 60000 with 15500 ms elapsed shows 44. Integer division
                // rounds down.
                tempLabel.setText( String.valueOf( tempLong ) );
            }
        }
	}
}
