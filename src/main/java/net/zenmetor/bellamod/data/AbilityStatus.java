package net.zenmetor.bellamod.data;

/**
 * Status zdolności w karcie postaci.
 * Używane do śledzenia stanu zatwierdzenia przez MG.
 */
public enum AbilityStatus {

    /** Oczekuje na zatwierdzenie przez MG */
    PENDING,

    /** Zatwierdzona przez MG */
    APPROVED,

    /** Odrzucona przez MG - ma powód odrzucenia */
    REJECTED
}
