# New game: the main quest goes into the log (key 7 shows it), some pocket money, then the village.
set st 1
85 0 0
86 0
126 300
32 village
