package net.zenmetor.bellamod.client;

/**
 * Cache for server-side configuration values.
 */
public class ClientServerConfigCache {
   // Default values
   private static int initialSkillPoints = 35;

   /**
    * Returns 35 until the server sends a value, and again after clear.
    */
   public static int getInitialSkillPoints() {
      return initialSkillPoints;
   }

   public static void setInitialSkillPoints(int points) {
      initialSkillPoints = points;
   }

   /**
    * Reset cache to default values.
    */
   public static void clear() {
      // The same literal as the field initializer, so a changed default must be changed in both
      // places.
      initialSkillPoints = 35; // Reset to default
   }
}
