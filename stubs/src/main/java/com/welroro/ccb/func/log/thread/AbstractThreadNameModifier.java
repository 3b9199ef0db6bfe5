// Stand-in for the host framework's thread renaming base: modify renames the current thread to
// getNewThreadName, reset gives the old name back.
package com.welroro.ccb.func.log.thread;

public abstract class AbstractThreadNameModifier implements ThreadNameModifier
{
   private String _oldName;

   protected abstract String getNewThreadName( String pCurrentThreadName );

   public ThreadNameModifier modify()
   {
      _oldName = Thread.currentThread().getName();
      Thread.currentThread().setName( getNewThreadName( _oldName ) );
      return this;
   }

   public void reset()
   {
      if (_oldName != null)
      {
         Thread.currentThread().setName( _oldName );
      }
   }

   protected void appendBegin( StringBuilder pBuilder, String pBegin )
   {
      pBuilder.append( '|' ).append( pBegin ).append( ':' );
   }

   protected void appendValue( StringBuilder pBuilder, String pKey, String pValue )
   {
      appendValue( pBuilder, pKey, pValue, true );
   }

   protected void appendValue( StringBuilder pBuilder, String pKey, String pValue, boolean pSeparator )
   {
      if (pSeparator)
      {
         pBuilder.append( ',' );
      }
      pBuilder.append( pKey ).append( '=' ).append( pValue );
   }
}
