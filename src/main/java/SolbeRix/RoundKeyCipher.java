/*
 * Block cipher over 8-byte blocks that expands three 32-word key schedules from key bytes at
 * offsets 0, 8 and 16, then runs each block through DesEde with all three.
 */
package SolbeRix;

class RoundKeyCipher
    extends BlockCipherBase
{
    private int[] encKey;

    private int[] macKey;

    private int[] tweakKey;
                
    RoundKeyCipher(byte[] key
        ,byte[] iv
        ,int mode
        ,int padding
        ,int iterations)
    {
        super(iv, 8, 8, mode, padding, iterations);

        encKey = new int[32];
        DesKeySchedule.expand(key, 0, encKey);

        macKey = new int[32];
        DesKeySchedule.expand(key, 8, macKey);

        // a 16-byte key reuses the first key part as the third
        tweakKey = encKey;

        if ( key.length == 24 )
        {
            tweakKey = new int[32];
    
            DesKeySchedule.expand(key, 16, tweakKey);
        }

        keySet = true;
        ivSet = true;
    }

    @Override
    protected void transform()
        throws Exception
    {                
        // Modes 3 and 4 decrypt, and every other mode encrypts.
        if ( mode != 4 && mode != 3 )
        {
            DesEde.encrypt(block, encKey, macKey, tweakKey);
        }
        else
        {            
            DesEde.decrypt(block, encKey, macKey, tweakKey);
        }

        return;
    }  
}
