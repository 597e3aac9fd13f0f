/*
 * Triple DES block mode whose key schedules are expanded from key bytes 0, 8 and, for a 24-byte
 * key, 16. Any other key length reuses the first schedule as the third. Key and IV are both marked
 * ready at construction.
 */
package SolbeRix;

class TripleDesMode extends BlockCipherMode
{
	private int[] part1 = new int[32];
	private int[] prt2 = new int[32];
	private int[] prt3 = new int[32];
	
	TripleDesMode(byte[] data,
                  byte[] anIvData, 
                  int aCipherType, 
                  int aCipherMode, 
                  int aPaddingMode)
	{
		super(anIvData,8,8,aCipherType, aCipherMode, aPaddingMode);
		DesKeySchedule.expand(data,0,part1);
		DesKeySchedule.expand(data,8,prt2);
		
		// a 16 byte key reuses the first part as the third
		if (data.length == 24)
		{
			prt3 = new int[32];
			DesKeySchedule.expand(data,16,prt3);
		}
		else
		{
			prt3 = part1;
		}
		keyInitialized = true;
		ivInitialized=true;
	}
	
	@Override
	protected void processBlock()
      throws Exception
	{
		// Operations 3 and 4 encrypt the current block; any other value decrypts it.
		if (operation == 4 ||
			operation == 3)
		{
			TripleDes.encrypt(block,part1, prt2, prt3);
		}
		else
		{
			TripleDes.decrypt(block,part1, prt2, prt3);
		}
	}
	

}
