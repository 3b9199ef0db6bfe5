// Stand-in for the host framework's thread renaming contract.
package com.welroro.ccb.func.log.thread;

public interface ThreadNameModifier
{
   /** A modifier that changes nothing. */
   ThreadNameModifier NULL_OBJECT = new ThreadNameModifier()
   {
      public ThreadNameModifier modify()
      {
         return this;
      }

      public void reset()
      {
      }
   };

   ThreadNameModifier modify();

   void reset();
}
